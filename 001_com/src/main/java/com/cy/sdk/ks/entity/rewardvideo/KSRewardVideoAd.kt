/*
 * Wraps a loaded kwad reward video ad for the shared reward-video base. It settles bidding results
 * with the SDK, and in showAd it attaches a freshly built callback object and starts playback with
 * default settings. The callbacks drive the base's event hooks, upload material info once per show
 * for the first start and the first click, and pass events on to interactionListener. The reward
 * is reported only when the SDK's no-argument onRewardVerify fires, which runs reward().
 * adMaterialInfo is shared between the start and click callbacks.
 */
package com.cy.sdk.ks.entity.rewardvideo

import android.app.Activity

import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.reward.IRewardVideoListener
import com.cy.common.base.creative.reward.render.IRewardSelfAdRender
import com.cy.common.base.creative.reward.video.BaseRewardVideoEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.library.util.showSystemToast
import com.cy.sdk.ks.ks.KsRewardVideoAdData
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsVideoPlayConfig
import com.kwad.sdk.api.model.AdExposureFailedReason

class KSRewardVideoAd(ad: KsRewardVideoAd, loadParam: FetcherLoadParam) : BaseRewardVideoEntity<KsRewardVideoAd>(loadParam) {

    init {
        this.ad = ad
    }

    /**
     * The winner's price is truncated to an Int, and adnType is 1 when the winner shares this ad's
     * source and 2 when it does not.
     */
    override fun returnBiddingResultAtLoss(winAd: IAdEntity) {
        val exposureLostReason = AdExposureFailedReason()
        exposureLostReason.winEcpm = winAd.price.toInt()
        if (getAdSource() == winAd.getAdSource()) {
            // 1：同adn
            exposureLostReason.adnType = 1
        } else {
            // 2：不同adn
            exposureLostReason.adnType = 2
        }
        ad.reportAdExposureFailed(2, exposureLostReason)
    }

    /**
     * Both prices are truncated to Long before they go to the SDK, so 8.6 becomes 8.
     */
    override fun returnBiddingResultAtWin(nextMaxPrice: Double) {
        ad.setBidEcpm(
            price.toLong(),
            nextMaxPrice.toLong()
        )
    }

    /**
     * Each read of this getter yields a new object, so the once-only flags reset for each showAd
     * call.
     */
    private val rewardAdInteractionListener: KsRewardVideoAd.RewardAdInteractionListener
        get() = object : KsRewardVideoAd.RewardAdInteractionListener {
            private var hasClick = false
            private var hasShow = false

            override fun onAdClicked() {
                if (!hasClick) {
                    // The material info is built here only when a click comes before any playback
                    // start.
                    if (adMaterialInfo == null) {
                        adMaterialInfo = KsRewardVideoAdData(ad!!, this@KSRewardVideoAd)
                    }
                    ADLog.i("ad_test", "KSRewardVideoAd#onAdClicked:${adMaterialInfo?.toLogString()}")
                    ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)
                    hasClick = true
                }
                clickEvent()

                interactionListener?.onAdClick()
            }

            // The extra-reward, step-reward and map-carrying reward callbacks do nothing; only the
            // no-argument onRewardVerify grants the reward.
            override fun onExtraRewardVerify(type: Int) {}
            override fun onPageDismiss() {
                // The close is recorded in the base through videoCloseEvent before the listener
                // hears of it.
                videoCloseEvent()

                interactionListener?.onVideoClose()
            }

            override fun onRewardStepVerify(taskType: Int, currentTaskStatus: Int) {}
            override fun onRewardVerify(map: Map<String, Any>?) {}

            override fun onRewardVerify() {
                reward()
            }

            override fun onVideoPlayEnd() {
                videoEndEvent()

                interactionListener?.onVideoComplete()
            }

            override fun onVideoPlayError(code: Int, extra: Int) {
                showSystemToast(context, "观看视频失败，奖励未到账哦~")

                interactionListener?.onVideoError(code, extra.toString())
            }

            // exposeEvent runs on every start, but the material info is rebuilt and uploaded only
            // on the first.
            override fun onVideoPlayStart() {
                exposeEvent()
                if (!hasShow) {
                    adMaterialInfo = KsRewardVideoAdData(ad!!, this@KSRewardVideoAd)
                    ADLog.i("ad_test", "KSRewardVideoAd#onVideoPlayStart:${adMaterialInfo?.toLogString()}")
                    ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
                    hasShow = true
                }

                interactionListener?.onAdShow()
            }

            // Skipping to the end triggers nothing here; completion is reported only through
            // onVideoPlayEnd.
            override fun onVideoSkipToEnd(playDuration: Long) {}
        }

    override fun showAd(activity: Activity, rewardVideoListener: IRewardVideoListener?, rewardSelfAdRender: IRewardSelfAdRender?) {
        super.showAd(activity, rewardVideoListener, rewardSelfAdRender)

        val videoPlayConfig = KsVideoPlayConfig.Builder().build()
        ad.setRewardAdInteractionListener(rewardAdInteractionListener)
        ad.showRewardVideoAd(activity, videoPlayConfig)
    }

    /**
     * Nothing is released on destroy.
     */
    override fun onDestroy() {}

    /**
     * Records the reward event in the base before it notifies the listener.
     */
    private fun reward() {
        videoRewardEvent()

        interactionListener?.onRewardVerify()
    }
}

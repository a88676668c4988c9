/*
 * Wraps a loaded kwad full-screen video ad so the shared reward-video base can check it, settle
 * bidding results and show it. showAd hands the SDK a freshly built callback object, then plays
 * the ad with sound off. The SDK callbacks feed the base's event hooks (exposeEvent, clickEvent,
 * videoEndEvent), upload material info through ThirdAdUpload, and pass events on to
 * interactionListener. adMaterialInfo is shared between the start and click callbacks: the first
 * playback start builds it, and a click reuses it. The reward is reported at playback start,
 * together with the show.
 */
package com.cy.sdk.ks.entity.rewardvideo

import android.app.Activity

import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.bean.FunBoolResult
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.reward.IRewardVideoListener
import com.cy.common.base.creative.reward.render.IRewardSelfAdRender
import com.cy.common.base.creative.reward.video.BaseRewardVideoEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.library.util.showSystemToast
import com.cy.sdk.ks.ks.KsFullScreenVideoAdData
import com.kwad.sdk.api.KsFullScreenVideoAd
import com.kwad.sdk.api.KsVideoPlayConfig
import com.kwad.sdk.api.model.AdExposureFailedReason

class KSFullScreenVideoAd(ad: KsFullScreenVideoAd, loadParam: FetcherLoadParam) : BaseRewardVideoEntity<KsFullScreenVideoAd>(loadParam) {
    init {
        this.ad = ad
    }

    /**
     * Reports the ad as invalid, with a reason, when the SDK says it cannot be shown; otherwise
     * the base class's checks decide.
     */
    override fun isInvalidBySelf(): FunBoolResult {
        return if (!ad.isAdEnable) {
            FunBoolResult(true, "ks reward ad isAdEnable() is false")
        } else super.isInvalidBySelf()
    }

    /**
     * Tells the SDK this ad lost the bid. The winner's price is truncated to an Int (12.9 becomes
     * 12), and adnType records whether the winner came from the same ad source as this one.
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
     * Passes this ad's price and the runner-up price to the SDK as whole numbers, so 15.8 and 9.2
     * are sent as 15 and 9.
     */
    override fun returnBiddingResultAtWin(nextMaxPrice: Double) {
        ad.setBidEcpm(
            price.toLong(),
            nextMaxPrice.toLong()
        )
    }

    /**
     * The custom getter builds a new listener object on each read, so hasClick and hasShow start
     * false for each showAd call, not once per ad.
     */
    private val fullScreenVideoListener: KsFullScreenVideoAd.FullScreenVideoAdInteractionListener
        get() = object : KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            private var hasClick = false
            private var hasShow = false
            override fun onAdClicked() {
                ADLog.i(TAG, "KSFullScreenVideoAd#getFullScreenVideoListener   onAdClicked")
                // Only the first click per listener uploads material info; every click still
                // reaches clickEvent and interactionListener.
                if (!hasClick) {
                    // onVideoPlayStart normally builds the material info first; this branch covers
                    // a click that arrives before any start.
                    if (adMaterialInfo == null) {
                        adMaterialInfo = KsFullScreenVideoAdData(ad!!, this@KSFullScreenVideoAd)
                    }
                    ADLog.i("ad_test", "KSFullScreenVideoAd#onAdClicked:${adMaterialInfo?.toLogString()}")
                    ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)
                    hasClick = true
                }
                clickEvent()

                interactionListener?.onAdClick()
            }

            override fun onPageDismiss() {
                ADLog.i(TAG, "KSFullScreenVideoAd#getFullScreenVideoListener   onPageDismiss")
                interactionListener?.onVideoClose()
            }

            override fun onSkippedVideo() {
                ADLog.i(TAG, "KSFullScreenVideoAd#getFullScreenVideoListener   onSkippedVideo")
            }

            override fun onVideoPlayEnd() {
                ADLog.i(TAG, "KSFullScreenVideoAd#getFullScreenVideoListener   onVideoPlayEnd")

                videoEndEvent()
                interactionListener?.onVideoComplete()
            }

            override fun onVideoPlayError(code: Int, extra: Int) {
                ADLog.i(TAG, "KSFullScreenVideoAd#getFullScreenVideoListener   onVideoPlayError")
                // The toast tells the user the reward was not credited, and the listener gets the
                // error code, with extra passed as text.
                showSystemToast(context,"观看视频失败，奖励未到账哦~" )

                interactionListener?.onVideoError(code, extra.toString())
            }

            override fun onVideoPlayStart() {
                ADLog.i(TAG, "KSFullScreenVideoAd#getFullScreenVideoListener   onVideoPlayStart")

                // The first start replaces any earlier adMaterialInfo and uploads it once, while
                // exposeEvent below runs on every start.
                if (!hasShow) {
                    adMaterialInfo = KsFullScreenVideoAdData(ad!!, this@KSFullScreenVideoAd)
                    ADLog.i("ad_test", "KSFullScreenVideoAd#onVideoPlayStart:${adMaterialInfo?.toLogString()}")
                    ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
                    hasShow = true
                }
                exposeEvent()

                interactionListener?.onAdShow()
                // No separate reward callback is handled here, so the reward is reported as soon
                // as playback starts.
                interactionListener?.onRewardVerify()
            }
        }

    override fun showAd(activity: Activity, rewardVideoListener: IRewardVideoListener?, rewardSelfAdRender: IRewardSelfAdRender?) {
        super.showAd(activity, rewardVideoListener, rewardSelfAdRender)

        // The listener is attached before the show call so that the callbacks from this show reach
        // it.
        val config = KsVideoPlayConfig.Builder().videoSoundEnable(false).build()
        ad.setFullScreenVideoAdInteractionListener(fullScreenVideoListener)
        ad.showFullScreenVideoAd(activity, config)
    }
}

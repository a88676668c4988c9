/*
 * Wraps a loaded kwad interstitial ad as a reward interstitial for the shared base. Bidding
 * results go back to the SDK, and showAd attaches a freshly built callback object before it shows
 * the ad with sound off. Here the SDK's onAdShow, not playback start, drives exposure, the
 * once-only show upload and the reward, which is reported together with the show. A click fires
 * clickEvent and the listener before the once-only click upload. A playback error only shows a
 * toast, and the listener is not told of it.
 */
package com.cy.sdk.ks.entity.rewardvideo

import android.app.Activity

import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.reward.IRewardVideoListener
import com.cy.common.base.creative.reward.interstitial.BaseRewardInterstitialEntity
import com.cy.common.base.creative.reward.render.IRewardSelfAdRender
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.library.util.showSystemToast
import com.cy.sdk.ks.ks.KsInterstitialAdData
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsVideoPlayConfig
import com.kwad.sdk.api.model.AdExposureFailedReason

class KsRewardInterstitialAd(ad: KsInterstitialAd, loadParam: FetcherLoadParam) : BaseRewardInterstitialEntity<KsInterstitialAd>(loadParam) {
    init {
        this.ad = ad
    }

    /**
     * The winning price is truncated to an Int, and adnType records whether the winner shares this
     * ad's source (1) or not (2).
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
     * Prices go to the SDK as truncated Longs, so 20.7 becomes 20.
     */
    override fun returnBiddingResultAtWin(nextMaxPrice: Double) {
        ad.setBidEcpm(
            price.toLong(),
            nextMaxPrice.toLong()
        )
    }

    /**
     * A new listener object, with fresh hasClick and hasShow flags, is made on each read of this
     * getter.
     */
    private val adInteractionListener: KsInterstitialAd.AdInteractionListener
        get() = object : KsInterstitialAd.AdInteractionListener {
            private var hasClick = false
            private var hasShow = false

            override fun onAdClicked() {
                clickEvent()
                interactionListener?.onAdClick()
                if (!hasClick) {
                    // The material info is built here only when no onAdShow has run yet.
                    if (adMaterialInfo == null) {
                        adMaterialInfo = KsInterstitialAdData(ad!!, this@KsRewardInterstitialAd)
                    }
                    ADLog.i("ad_test", "KsRewardInterstitialAd#onAdClicked:${adMaterialInfo?.toLogString()}")
                    ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)
                    hasClick = true
                }
            }

            // The close goes straight to the listener; no close event is recorded in the base.
            override fun onAdClosed() {
                interactionListener?.onVideoClose()
            }

            override fun onAdShow() {
                exposeEvent()
                if (!hasShow) {
                    adMaterialInfo = KsInterstitialAdData(ad!!, this@KsRewardInterstitialAd)
                    ADLog.i("ad_test", "KsRewardInterstitialAd#onAdShow:${adMaterialInfo?.toLogString()}")
                    ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
                    hasShow = true
                }

                interactionListener?.onAdShow()
                // The reward is reported at show time, together with onAdShow.
                interactionListener?.onRewardVerify()
            }

            // Page dismiss, skip and play start do nothing here; onAdClosed and onAdShow handle
            // close and show.
            override fun onPageDismiss() {}
            override fun onSkippedAd() {}
            override fun onVideoPlayEnd() {
                videoEndEvent()
                interactionListener?.onVideoComplete()
            }

            // Only a toast tells the user the reward was not credited; interactionListener gets no
            // error callback.
            override fun onVideoPlayError(code: Int, extra: Int) {
                showSystemToast(context,"观看视频失败，奖励未到账哦~" )
            }

            override fun onVideoPlayStart() {}
        }

    override fun showAd(activity: Activity, rewardVideoListener: IRewardVideoListener?, rewardSelfAdRender: IRewardSelfAdRender?) {
        super.showAd(activity, rewardVideoListener, rewardSelfAdRender)

        // The listener is set before the show call so that it receives the callbacks from this
        // show.
        val videoPlayConfig = KsVideoPlayConfig.Builder().videoSoundEnable(false).build()
        ad.setAdInteractionListener(adInteractionListener)
        ad.showInterstitialAd(activity, videoPlayConfig)
    }

    override fun onDestroy() {
    }
}

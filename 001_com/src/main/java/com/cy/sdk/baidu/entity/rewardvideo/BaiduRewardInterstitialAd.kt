/*
 * Wraps a Baidu express interstitial ad as a reward entity. getInteractionListener builds the SDK
 * callback object, which turns load, exposure, click and close callbacks into the base entity's
 * events and the host's interactionListener calls. A successful load records the SDK request id
 * and, when bidding, the parsed price, then hands this entity to onAdFetched through backRun. A
 * load failure goes to onFail. Bidding outcomes are reported back to the SDK as small maps.
 */
package com.cy.sdk.baidu.entity.rewardvideo

import android.app.Activity
import com.baidu.mobads.sdk.api.ExpressInterstitialAd
import com.baidu.mobads.sdk.api.ExpressInterstitialListener
import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.constant.Error
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.price.PriceInfo
import com.cy.common.base.creative.price.PriceType
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.creative.reward.IRewardVideoListener
import com.cy.common.base.creative.reward.interstitial.BaseRewardInterstitialEntity
import com.cy.common.base.creative.reward.render.IRewardSelfAdRender
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.sdk.baidu.addata.BDVInterstitialAdData
import com.cy.sdk.baidu.entity.requestId

class BaiduRewardInterstitialAd(
    nativeAd: ExpressInterstitialAd,
    loadParam: FetcherLoadParam
) : BaseRewardInterstitialEntity<ExpressInterstitialAd>(loadParam) {

    init {
        // The SDK ad is stored at construction, so the listener callbacks below can read it from
        // the first load callback onward.
        ad = nativeAd
    }

    fun getInteractionListener(
        onAdFetched: (List<IRewardEntity>) -> Unit,
        onFail: (Error) -> Unit,
        backRun: (aliveCheck: Boolean, block: () -> Unit) -> Unit
    ): ExpressInterstitialListener {
        return object : ExpressInterstitialListener {
            /**
             * These flags belong to one listener object. They make the ThirdAdUpload show and
             * click uploads happen once, even if the SDK repeats a callback, while exposeEvent and
             * clickEvent still run on every callback.
             */
            var hasShow = false
            var hasClick = false
            override fun onNoAd(errorCode: Int, message: String?) {
                // The failure path passes aliveCheck false, while the loaded path below passes
                // true.
                backRun(false) {
                    onFail(Error.create("onNoAd:$errorCode", message))
                }
            }

            override fun onADLoaded() {
                // When the request id is null, any earlier sdkRequestId is kept.
                val sdkId = ad.requestId()
                ADLog.e(TAG, "sdkRequestId:$sdkId")
                sdkId?.let {
                    sdkRequestId = it
                }
                backRun(true) {
                    if (isBidding) {
                        // ecpmLevel is a string. For example, "1200" becomes a bidding price of
                        // 1200.0. A non-numeric level leaves biddingPrice unchanged and is only
                        // logged, and the entity is still delivered.
                        ad.ecpmLevel?.toDoubleOrNull()
                            ?.let { realEcpm ->
                                biddingPrice =
                                    PriceInfo(realEcpm, PriceType.Bidding)
                            }
                            ?: ADLog.i(TAG, "isBidding, toDoubleOrNull:${ad.ecpmLevel}")
                    }
                    onAdFetched(listOf(this@BaiduRewardInterstitialAd))
                }
            }

            override fun onADExposed() {
                // This event runs on every exposure callback, outside the once-only guard.
                exposeEvent()
                if (!hasShow) {
                    adMaterialInfo = BDVInterstitialAdData(
                        ad,
                        this@BaiduRewardInterstitialAd
                    )
                    ADLog.i("ad_test", "BaiduRewardInterstitialAd_onADExposed:" + adMaterialInfo?.toLogString())
                    ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
                    hasShow = true
                }
                interactionListener?.onAdShow()
                // The reward is granted on exposure, right after onAdShow, and again on any
                // repeated exposure callback.
                interactionListener?.onRewardVerify()
            }

            override fun onADExposureFailed() {
            }

            override fun onAdClick() {
                clickEvent()
                if (!hasClick) {
                    // The click upload reuses the material built at exposure, or builds it if the
                    // click arrives first.
                    if (adMaterialInfo == null) {
                        adMaterialInfo = BDVInterstitialAdData(ad, this@BaiduRewardInterstitialAd)
                    }
                    ADLog.i("ad_test", "BaiduRewardInterstitialAd_onAdClick:" + adMaterialInfo?.toLogString())
                    ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)
                    hasClick = true
                }
                interactionListener?.onAdClick()
            }

            override fun onAdClose() {
                // On close, the host sees completion first and then close.
                interactionListener?.onVideoComplete()
                interactionListener?.onVideoClose()
            }

            override fun onAdFailed(errorCode: Int, message: String?) {
                // Unlike onNoAd, this failure calls onFail directly instead of going through
                // backRun.
                onFail(Error.create("onAdFailed:$errorCode", message))
            }

            override fun onAdCacheSuccess() {

            }

            override fun onAdCacheFailed() {

            }

            override fun onVideoDownloadSuccess() {

            }

            override fun onVideoDownloadFailed() {

            }

            override fun onLpClosed() {

            }
        }
    }

    override fun showAd(
        activity: Activity,
        rewardVideoListener: IRewardVideoListener?,
        rewardSelfAdRender: IRewardSelfAdRender?
    ) {
        super.showAd(activity, rewardVideoListener, rewardSelfAdRender)
        // The SDK is given the base class's context, not the activity argument.
        ad.show(context)
    }

    override fun onDestroy() {
        ad.destroy()
    }

    override fun returnBiddingResultAtWin(nextMaxPrice: Double) {
        val map = mutableMapOf<String, Any>()
        // The next-highest price is sent as text. For example, 15.5 is sent as "15.5".
        map["ecpm"] = nextMaxPrice.toString()
        ad.biddingSuccess(map, null)
    }

    override fun returnBiddingResultAtLoss(winAd: IAdEntity) {
        val map = mutableMapOf<String, Any>()
        // The same fixed reason code is sent whatever winAd is.
        map["reason"] = "203"
        ad.biddingFail(map, null)
    }

}

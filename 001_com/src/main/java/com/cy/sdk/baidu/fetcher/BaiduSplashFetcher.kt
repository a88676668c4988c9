/*
 * Wraps the Baidu SDK splash ad for the shared splash-fetcher pipeline. realLoad builds request
 * extras, creates a SplashAd with an interaction listener, sets a bid floor when bidding, and
 * starts the load. Success is reported only when the SDK says its cache is ready: a BDSplashEntity
 * is then built, priced from the SDK ecpm level when bidding, and passed to onAdFetched. SDK and
 * cache failures go to onFail instead. Later, renderSplashReal shows the ad and the bidding
 * methods report win or loss, all through the shared mSplashAd, which onDestroy releases.
 */
package com.cy.sdk.baidu.fetcher

import android.view.ViewGroup

import com.baidu.mobads.sdk.api.RequestParameters
import com.baidu.mobads.sdk.api.SplashAd
import com.baidu.mobads.sdk.api.SplashInteractionListener
import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.constant.Error
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.price.PriceInfo
import com.cy.common.base.creative.price.PriceType
import com.cy.common.base.creative.splash.ISplashEntity
import com.cy.common.base.load.fetcher.BaseSplashFetcher
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.library.util.CYUtil
import com.cy.sdk.baidu.addata.BDSplashAdData
import com.cy.sdk.baidu.entity.requestId
import com.cy.sdk.baidu.entity.splash.BDSplashEntity

import java.util.LinkedHashMap

class BaiduSplashFetcher(loadParam: FetcherLoadParam) :
    BaseSplashFetcher<BDSplashEntity>(loadParam) {

    /**
     * Set in realLoad and null before that, so renderSplashReal and the bidding result methods do
     * nothing if they are called earlier.
     */
    @JvmField
    var mSplashAd: SplashAd? = null

    override fun onDestroy() {
        // The SDK ad is destroyed before the base cleanup runs.
        mSplashAd?.destroy()
        super.onDestroy()
    }

    override fun realLoad(
        onAdFetched: (List<ISplashEntity>) -> Unit,
        onFail: (Error) -> Unit
    ) {

        val parametersBuilder = RequestParameters.Builder()
        parametersBuilder.addExtra(
            "timeout", "3000"
        )
        parametersBuilder.addExtra(
            "displayDownloadInfo", "true"
        )

        // Whether a confirmation dialog is shown before downloading
        val needCheckNetType = "use_dialog_frame"

        // Turns the fetcher's isShowDownloadPop flag into the string value this extra takes.
        val needCheckValue = if (isShowDownloadPop) "true" else "false"
        parametersBuilder.addExtra(
            needCheckNetType, needCheckValue
        )

        parametersBuilder.addExtra(
            "loadAfterCacheEnd", "true"
        )

        val requestParameters = parametersBuilder.build()

        mSplashAd = SplashAd(
            context,
            codeId,
            requestParameters,
            object : SplashInteractionListener {
                // These guards belong to this listener, so show and click info are uploaded at
                // most once per ad even if the SDK repeats these callbacks.
                var hasShow = false
                var hasClick = false

                override fun onAdDismissed() {
                    ADLog.i(tag, "onAdDismissed")
                    splashEntity?.onBaseAdClose()
                }

                override fun onAdPresent() {
                    ADLog.i(tag, "onAdPresent")
                    splashEntity?.onBaseAdExposed()
                }

                override fun onAdClick() {
                    ADLog.i(tag, "onAdClick")
                    if (!hasClick && mSplashAd != null) {
                        // Reuses the material info built at exposure, and builds it here only when
                        // a click arrives before any exposure.
                        if (adMaterialInfo == null) {
                            adMaterialInfo = BDSplashAdData(mSplashAd, splashEntity)
                        }

                        ADLog.i("ad_test", "BaiduSplashFetcher_onAdClick:${adMaterialInfo?.toLogString()}")

                        ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)

                        hasClick = true
                    }

                    // The entity's click callback runs on every click, unlike the one-time upload
                    // above.
                    splashEntity?.onBaseAdClick()
                }

                override fun onAdFailed(errMsg: String) {
                    ADLog.i(tag, "onAdFailed: $errMsg")
                    callbackRun {
                        // The SDK message serves as both arguments to Error.create.
                        val error = Error.create(errMsg, errMsg)

                        ADLog.e(
                            tag,
                            "onError, $error -> codeId: $codeId, reqId: ${fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                        )

                        onFail.invoke(error)
                    }
                }

                override fun onAdExposed() {
                    // Later exposures are ignored once the show info has been uploaded.
                    if (hasShow) {
                        return
                    }

                    if (mSplashAd != null) {
                        // Unlike onAdClick, this always rebuilds the material info and overwrites
                        // any earlier value.
                        adMaterialInfo = BDSplashAdData(mSplashAd, splashEntity)
                        ADLog.i(
                            "ad_test",
                            "BaiduSplashFetcher_onAdExposed:${adMaterialInfo?.toLogString()}"
                        )
                        ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
                        hasShow = true
                    }

                }

                override fun onAdSkip() {
                }

                override fun onLpClosed() {
                    ADLog.i(tag, "onLpClosed")
                }

                // Only logs, because the fetch is not reported as filled until onAdCacheSuccess.
                override fun onADLoaded() {
                    ADLog.i(
                        tag,
                        " onADLoaded, ad:${mSplashAd.toString()}, isCancel: $isCanceled -> codeId: $codeId, reqId: ${fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                    )
                }

                override fun onAdCacheFailed() {
                    ADLog.i(tag, "onAdCacheFailed")

                    callbackRun {
                        val error = Error.Load.AdCacheFailed
                        ADLog.e(
                            tag,
                            "onAdCacheFailed, $error -> codeId: $codeId, reqId: ${fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                        )

                        onFail.invoke(error)
                    }
                }

                override fun onAdCacheSuccess() {
                    ADLog.i(tag, "onAdCacheSuccess")
                    // The requestId extension may return null, and in that case the fetcher's
                    // existing sdkRequestId is kept.
                    val sdkRequestId = mSplashAd.requestId()
                    ADLog.e(tag, "sdkRequestId:$sdkRequestId")
                    if (sdkRequestId != null) {
                        this@BaiduSplashFetcher.sdkRequestId = sdkRequestId
                    }

                    callbackRun {
                        // onRequestFill runs before the cancel check, so a fill is recorded even
                        // when the fetch was canceled in the meantime.
                        onRequestFill()
                        ADLog.i(
                            tag,
                            " onSplashScreenAdLoad, ad:${mSplashAd.toString()}, isCancel: $isCanceled -> codeId: $codeId, reqId: ${fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                        )
                        if (!isCanceled) {
                            splashEntity = BDSplashEntity(this@BaiduSplashFetcher)


                            if (isBidding) {
                                // ecpmLevel is text: a value of "1250" becomes a bidding price of
                                // 1250.0, while null or non-numeric text leaves the entity
                                // unpriced and is only logged.
                                val price = mSplashAd!!.ecpmLevel?.toDoubleOrNull()
                                if (price != null) {
                                    splashEntity!!.biddingPrice = PriceInfo(price, PriceType.Bidding)
                                } else {
                                    ADLog.i(tag, "isBidding, toDoubleOrNull:${mSplashAd!!.ecpmLevel}")
                                }
                            }

                            onAdFetched.invoke(listOf(splashEntity!!))
                        } else {
                            // A canceled fetch still answers through onFail, so the caller always
                            // gets exactly one result from this path.
                            onFail.invoke(Error.Load.FetchCancel)
                        }
                    }
                }

            }
        )

        if (isBidding) {
            // Only a positive parsed floor is sent to the SDK, and any other value is logged as a
            // warning with no floor set.
            val biddingFloorInt = CYUtil.parseInteger(biddingFloor)
            if (biddingFloorInt > 0) {
                ADLog.i(tag, "baidu设置bidding底价 biddingFloor: $biddingFloorInt")
                mSplashAd!!.setBidFloor(biddingFloorInt)
            } else {
                ADLog.w(tag, "baidu设置bidding底价  biddingFloor: 价格不对")
            }
        }


        ADLog.i(tag, "开始请求, codeId: $codeId, reqId: ${fetcherUniqueId}")
        // The request start is reported just before the SDK load begins.
        onRequestStart()
        mSplashAd!!.load()
    }

    /**
     * Keeps the container and clears its old children before the SDK draws into it, and does
     * nothing if no ad was created.
     */
    fun renderSplashReal(container: ViewGroup) {
        mSplashAd?.let {
            splashContainer = container
            container.removeAllViews()
            it.show(container)
        }
    }

    /**
     * Reports a win to the SDK, passing the next highest price as the ecpm string, so 12.5 becomes
     * "12.5".
     */
    fun returnBiddingResultAtWin(nextMaxPrice: Double) {
        ADLog.i(tag, "returnBiddingResultAtWin：$fetcherUniqueId")
        val map = LinkedHashMap<String, Any>()
        map["ecpm"] = nextMaxPrice.toString()
        mSplashAd?.biddingSuccess(map, null)
    }

    /**
     * Reports a loss with a fixed reason code, and winAd is not read.
     */
    fun returnBiddingResultAtLoss(winAd: IAdEntity) {
        val map = LinkedHashMap<String, Any>()
        map["reason"] = "203"
        mSplashAd?.biddingFail(map, null)
    }
}

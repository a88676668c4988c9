/*
 * Loads a Kuaishou (KsAdSDK) splash ad, wraps it in a KSSplashEntity for the bidding and display
 * pipeline, and later places the SDK-rendered view into a host container. realLoad checks the load
 * manager and the code id, then requests the ad. On success it stores the SDK ad object and its
 * prebuilt view in fields that renderSplashReal and the two bidding report methods read
 * afterwards. Those methods therefore only act after a successful load, and do nothing while the
 * fields are null. The interaction listener forwards clicks, exposures, closes and show errors to
 * the entity, and uploads click and show material at most once each.
 */
package com.cy.sdk.ks.fetcher

import android.view.View
import android.view.ViewGroup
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
import com.cy.sdk.ks.entity.requestId
import com.cy.sdk.ks.entity.splash.KSSplashEntity
import com.cy.sdk.ks.ks.KsSplashScreenAdData
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsSplashScreenAd
import com.kwad.sdk.api.model.AdExposureFailedReason

/**
 * 快手开屏广告
 */
class KSSplashFetcher(loadParam: FetcherLoadParam) : BaseSplashFetcher<KSSplashEntity>(loadParam) {


    /**
     * Set in onSplashScreenAdLoad; the win and loss bidding reports skip silently while it is
     * still null.
     */
    private var mSplashAd: KsSplashScreenAd? = null
    /**
     * The view returned by getView; renderSplashReal returns without touching the container while
     * this is null.
     */
    private var mSplashView: View? = null

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Both pre-request checks call onFail and return before onRequestStart, so a failed check
     * never counts as a request; SDK results are handled inside callbackRun.
     */
    override fun realLoad(
        onAdFetched: (List<ISplashEntity>) -> Unit,
        onFail: (Error) -> Unit
    ) {
        val loadManager = KsAdSDK.getLoadManager()
        if (loadManager == null) {
            ADLog.i(TAG, "KsAdSDKManager null${Error.Load.ManagerInvalid}")
            onFail(Error.Load.ManagerInvalid)
            return
        }
        // toLong() on the next line depends on this check, since KsScene.Builder takes a numeric
        // id.
        if (!CYUtil.isLong(loadParam.codeId)) {
            onFail(Error.Load.CodeIdError)
            return
        }
        val scene = KsScene.Builder(loadParam.codeId.toLong()).build()
        ADLog.i(TAG, "开始请求, codeId: ${loadParam.codeId}, reqId: ${loadParam.fetcherUniqueId}")
        // 请求
        onRequestStart()
        loadManager.loadSplashScreenAd(
            scene,
            object : KsLoadManager.SplashScreenAdListener {
                override fun onError(code: Int, msg: String) {
                    callbackRun {
                        // The SDK's integer code becomes the string code of the shared Error type.
                        val error = Error.create(code.toString(), msg)
                        ADLog.e(
                            TAG,
                            "onError, $error -> codeId: ${loadParam.codeId}, reqId: ${loadParam.fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                        )
                        onFail(error)
                    }
                }

                // Only logs the ad count; loading continues through onSplashScreenAdLoad or
                // onError.
                override fun onRequestResult(adNumber: Int) {
                    ADLog.e(TAG, "【快手开屏】onRequestResult  adNumber ：$adNumber")
                }


                override fun onSplashScreenAdLoad(splashScreenAd: KsSplashScreenAd?) {
                    callbackRun {
                        ADLog.i(
                            TAG,
                            " onSplashScreenAdLoad, ad:${splashScreenAd}, isCancel: ${isCanceled} -> codeId: ${loadParam.codeId}, reqId: ${loadParam.fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                        )
                        // A null ad fails as AdIsNull before onRequestFill, so it is not counted
                        // as a fill.
                        if (splashScreenAd == null) {
                            onFail(Error.Load.AdIsNull)
                            return@callbackRun
                        }
                        val sdkRequestId = splashScreenAd.requestId()
                        ADLog.e(TAG, "sdkRequestId:$sdkRequestId")
                        // Keeps any earlier sdkRequestId when the SDK returns none.
                        sdkRequestId?.let { this@KSSplashFetcher.sdkRequestId = it }
                        // Fill is recorded before the cancel check, so a cancelled request still
                        // counts as filled but is then rejected with FetchCancel.
                        onRequestFill()
                        if (isCanceled) {  // 被取消
                            onFail(Error.Load.FetchCancel)
                            return@callbackRun
                        }
                        splashEntity = KSSplashEntity(this@KSSplashFetcher)
                        // The price is only set for a positive ecpm; for example, an ecpm of 0
                        // leaves the entity without a bidding price.
                        if (loadParam.isBidding) { // 竞价广告更新竞价价格
                            val ecpm = splashScreenAd.ecpm
                            if (ecpm > 0) {
                                ADLog.i(TAG, "快手 bidding价格: $ecpm")
                                splashEntity!!.setBiddingPrice(PriceInfo(ecpm, PriceType.Bidding))
                            }
                        }
                        this@KSSplashFetcher.mSplashAd = splashScreenAd
                        // 通过渲染好的view来渲染广告
                        mSplashView = splashScreenAd.getView(loadParam.context,
                            object : KsSplashScreenAd.SplashScreenAdInteractionListener {
                                // These flags belong to this listener instance, so each loaded ad
                                // uploads click and show material at most once, while the entity
                                // callbacks run on every event.
                                var hasClick = false
                                var hasShow = false

                                override fun onAdClicked() {
                                    splashEntity?.onBaseAdClick()
                                    if (hasClick) {
                                        return
                                    }
                                    // Builds the material only when a click comes before any show;
                                    // otherwise it reuses the object from onAdShowStart.
                                    if (adMaterialInfo == null) {
                                        adMaterialInfo =
                                            KsSplashScreenAdData(splashScreenAd, splashEntity)
                                    }
                                    ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)
                                    hasClick = true
                                }

                                // Both natural end and onSkippedAd are passed to the entity as a
                                // close.
                                override fun onAdShowEnd() {
                                    ADLog.e(TAG, "【快手开屏】onAdShowEnd")
                                    splashEntity?.onBaseAdClose()
                                }

                                override fun onAdShowError(code: Int, extra: String) {
                                    ADLog.e(TAG, "【快手开屏】onAdShowError code ： $code msg ： $extra")
                                    splashEntity?.onAdShowError(code, extra)
                                }

                                override fun onAdShowStart() {
                                    ADLog.e(TAG, "【快手开屏】onAdShowStart")
                                    splashEntity?.onBaseAdExposed()
                                    if (hasShow) {
                                        return
                                    }
                                    // The first show always builds a fresh material object,
                                    // replacing one made by an earlier click.
                                    adMaterialInfo =
                                        KsSplashScreenAdData(splashScreenAd, splashEntity)
                                    ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
                                    hasShow = true
                                }

                                override fun onSkippedAd() {
                                    ADLog.e(TAG, "【快手开屏】onSkippedAd")
                                    splashEntity?.onBaseAdClose()
                                }

                                override fun onDownloadTipsDialogShow() {
                                }

                                override fun onDownloadTipsDialogDismiss() {

                                }

                                override fun onDownloadTipsDialogCancel() {

                                }
                            })
                        // The entity is delivered only after mSplashView is assigned, so a render
                        // that follows has a view to add.
                        onAdFetched(listOf(splashEntity!!))
                    }
                }
            })
    }

    /**
     * Clears the container so the splash view is its only child, then sizes it to fill the
     * container.
     */
    fun renderSplashReal(container: ViewGroup) {
        ADLog.i(TAG, "renderSplash")
        val view = this.mSplashView ?: return
        setSplashContainer(container)
        container.removeAllViews()
        view.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(view)
    }

    /**
     * winAd's price is truncated to Int; for example, 12.9 is reported as 12. adnType is 1 when
     * the winner has the same ad source as this fetcher, and 2 otherwise.
     */
    fun returnBiddingResultAtLoss(winAd: IAdEntity) {
        val reason = AdExposureFailedReason()
        reason.winEcpm = winAd.getPrice().toInt()
        reason.adnType = if (adSource == winAd.getAdSource()) 1 else 2
        mSplashAd?.reportAdExposureFailed(2, reason)
    }

    /**
     * Both prices are truncated to Long before being sent; for example, a winPrice of 15.7 becomes
     * 15.
     */
    fun returnBiddingResultAtWin(nextMaxPrice: Double, winPrice: Double) {
        mSplashAd?.setBidEcpm(winPrice.toLong(), nextMaxPrice.toLong())
    }
}

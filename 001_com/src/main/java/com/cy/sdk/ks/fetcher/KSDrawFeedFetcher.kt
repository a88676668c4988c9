/*
 * Loads KsAdSDK draw ads for one code ID and wraps each returned KsDrawAd as a KSDrawFeedAd
 * template-render entity. realLoad checks its inputs, marks the request start and issues one
 * loadDrawAd call. The listener runs inside callbackRun, records the SDK request ID and fill, then
 * passes the list to onAdFetched or an Error to onFail.
 */
package com.cy.sdk.ks.fetcher

import com.cy.common.base.constant.Error
import com.cy.common.base.creative.price.PriceInfo
import com.cy.common.base.creative.price.PriceType
import com.cy.common.base.creative.templaterender.ITemplateRenderEntity
import com.cy.common.base.load.fetcher.BaseFetcher
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.library.util.CYUtil
import com.cy.sdk.ks.entity.KSDrawFeedAd
import com.cy.sdk.ks.entity.requestId
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsDrawAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

class KSDrawFeedFetcher(loadParam: FetcherLoadParam) :
    BaseFetcher<List<ITemplateRenderEntity>>(loadParam) {
    override fun realLoad(
        onAdFetched: ((data: List<ITemplateRenderEntity>) -> Unit),
        onFail: ((error: Error) -> Unit)
    ) {
        // The code ID must parse as a Long because toLong() builds the scene, so an invalid ID
        // fails before any SDK call is made.
        if (!CYUtil.isLong(loadParam.codeId)) {
            onFail(Error.Load.CodeIdError)
            return
        }
        val adManager = KsAdSDK.getLoadManager()
        // Without a load manager no request can be made, so this fails with ManagerInvalid before
        // onRequestStart is called.
        if (adManager == null) {
            ADLog.e(TAG, "KsAdSDK.getLoadManager() = null")
            onFail(Error.Load.ManagerInvalid)
            return
        }

        // adNum(1) asks for a single ad, but the listener still wraps every ad the SDK returns.
        val scene = KsScene.Builder(loadParam.codeId.toLong()).adNum(1).build()
        onRequestStart()
        adManager.loadDrawAd(scene, object : KsLoadManager.DrawAdListener {
            override fun onDrawAdLoad(data: List<KsDrawAd>?) {
                callbackRun {
                    ADLog.i(
                        TAG,
                        "KSDrawFeedFetcher#loadDrawAd   onADLoaded, size:${data?.size}, isCancel: ${isCanceled()} -> codeId: ${loadParam.codeId}, reqId: ${loadParam.fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                    )
                    if (data.isNullOrEmpty()) {
                        onFail(Error.Load.AdIsNull)
                        return@callbackRun
                    }
                    // Only the first ad's request ID is recorded, and only when it is non-null.
                    val sdkRequestId = data[0].requestId()
                    ADLog.e(TAG, "sdkRequestId:$sdkRequestId")
                    sdkRequestId?.let {
                        setSdkRequestId(it)
                    }
                    onRequestFill()
                    // Fill is counted even if the fetch was canceled meanwhile; a canceled fetch
                    // then ends in FetchCancel and delivers no entities.
                    if (!isCanceled()) {
                        val list = arrayListOf<ITemplateRenderEntity>()
                        for (ksDrawAd in data) {
                            KSDrawFeedAd(ksDrawAd, loadParam).apply {
                                // In bidding mode each entity carries its own ad's ecpm as a
                                // Bidding price; otherwise no price is set here.
                                if (this@KSDrawFeedFetcher.isBidding()) {
                                    biddingPrice = PriceInfo(ksDrawAd.ecpm, PriceType.Bidding)
                                }
                                list.add(this)
                            }
                        }
                        onAdFetched(list)
                    } else {
                        onFail(Error.Load.FetchCancel)
                    }
                }
            }

            override fun onError(code: Int, msg: String?) {
                callbackRun {
                    // The SDK's numeric code becomes the Error code string, and a fixed message is
                    // used when the SDK gives none.
                    Error.create(
                        code.toString(),
                        msg ?: "KSDrawFeedFetcher#loadDrawAd   onError"
                    ).let {
                        ADLog.e(
                            TAG,
                            "loadData() onError, $it -> codeId: ${loadParam.codeId}, reqId: ${loadParam.fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                        )
                        onFail(it)
                    }
                }
            }
        })
    }
}

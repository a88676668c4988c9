/*
 * Loads KsAdSDK native ads for one code ID and wraps each returned KsNativeAd as a KSSelfRenderAd
 * self-render entity. realLoad checks the code ID and load manager, calls onRequestStart, then
 * makes one loadNativeAd request with shake enabled. The listener runs inside callbackRun. Errors
 * are logged, handed to ErrorCodeBanManager and sent to onFail. Loads record the SDK request ID
 * and fill, dump material details in debug mode, and deliver entities only when the fetch is not
 * canceled and the first ad has an image.
 */
package com.cy.sdk.ks.fetcher

import android.os.Looper
import com.cy.common.base.constant.Error
import com.cy.common.base.context.SDKContext
import com.cy.common.base.creative.price.PriceInfo
import com.cy.common.base.creative.price.PriceType
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.load.fetcher.BaseFetcher
import com.cy.common.base.load.fetcher.ErrorCodeBanManager
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.library.util.CYUtil
import com.cy.sdk.ks.entity.KSSelfRenderAd
import com.cy.sdk.ks.entity.requestId
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.model.NativeAdExtraData

class KSSelfRenderFetcher(loadParam: FetcherLoadParam) :
    BaseFetcher<List<ISelfRenderEntity>>(loadParam) {
    override fun realLoad(
        onAdFetched: (data: List<ISelfRenderEntity>) -> Unit,
        onFail: (error: Error) -> Unit
    ) {
        if (!CYUtil.isLong(loadParam.codeId)) {
            onFail(Error.Load.CodeIdError)
            return
        }
        // The extra data turns on the shake interaction for the requested native ad before the
        // scene is built.
        val extraData = NativeAdExtraData()
        extraData.setEnableShake(true)
        val scene = KsScene.Builder(loadParam.codeId.toLong()).adNum(1)
            .setNativeAdExtraData(extraData).build()
        ADLog.i(TAG, "开始请求")
        val adManager = KsAdSDK.getLoadManager()
        // The manager is fetched after the scene is built, so a missing manager fails with
        // ManagerInvalid before onRequestStart runs.
        if (adManager == null) {
            ADLog.e(TAG, "KsAdSDK.getLoadManager() = null")
            onFail(Error.Load.ManagerInvalid)
            return
        }

        onRequestStart()
        adManager.loadNativeAd(scene, object : KsLoadManager.NativeAdListener {
            override fun onError(code: Int, msg: String) {
                callbackRun {
                    Error.create(code.toString(), msg).let {
                        ADLog.e(
                            TAG,
                            "loadData() onError, $it -> codeId: ${loadParam.codeId}, reqId: ${loadParam.fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                        )
                        // Each SDK error code and message is handed to ErrorCodeBanManager before
                        // the failure is reported. The call also passes the request position, ad
                        // source, code ID, and the configured backoff and ban seconds.
                        ErrorCodeBanManager.tryAddBanIdCSJ(
                            loadParam.requestPos,
                            loadParam.adSource,
                            code,
                            msg,
                            loadParam.codeId,
                            loadParam.backoffSecsIntValue,
                            loadParam.banTimeInSecond
                        )
                        onFail(it)
                    }
                }
            }

            override fun onNativeAdLoad(data: List<KsNativeAd>?) {
                callbackRun {
                    ADLog.i(
                        TAG,
                        "onADLoaded, size:${data?.size}, isCancel: ${isCanceled()} -> codeId: ${loadParam.codeId}, reqId: ${loadParam.fetcherUniqueId}, mainThread：${CYUtil.isUIThread()}"
                    )
                    // A null or empty list counts as no fill and never reaches onRequestFill.
                    if (data.isNullOrEmpty()) {
                        onFail(Error.Load.AdIsNull)
                        return@callbackRun
                    }
                    val sdkRequestId = data[0].requestId()
                    ADLog.e(TAG, "sdkRequestId:${sdkRequestId}")
                    sdkRequestId?.let {
                        setSdkRequestId(it)
                    }
                    onRequestFill()
                    // In debug mode only, this logs each ad's material type, description, product
                    // name, and every image URL with its width and height, plus thread IDs. A null
                    // imageList is logged as having no images.
                    if (SDKContext.isDebug()) {
                        val buffs = StringBuilder()
                        buffs.append("\nreqId: ${loadParam.fetcherUniqueId}")
                        for (item in data) {
                            buffs.append("\nMaterialType: ${item.materialType}; \n").append("${item.adDescription}; \n").append("${item.productName}; \n")
                            for (imageInfo in item.imageList.orEmpty()) {
                                buffs.append("${imageInfo.imageUrl}, ${imageInfo.width}/${imageInfo.height}, ")
                            }
                            buffs.append(" ===========next \n")
                        }
                        ADLog.i(
                            TAG,
                            "onNativeAdLoad $buffs" + "curThread ${Thread.currentThread().id} mainThread ${Looper.getMainLooper().thread.id} isCanceled ${isCanceled()}"
                        )
                    }

                    // Fill has already been counted here, so a cancellation after the response
                    // still ends in FetchCancel instead of delivering entities.
                    if (!isCanceled()) {
                        val item = data[0]
                        // Only the first ad is checked for an image: its first list image, or its
                        // video cover when the list is null or empty. For example, a video ad with
                        // an empty imageList and a cover passes, while an ad with neither fails
                        // the whole batch with AdImageError.
                        val imageInfo = item.imageList?.getOrNull(0) ?: item.videoCoverImage

                        if (imageInfo == null) {
                            onFail(Error.Load.AdImageError)
                        } else {
                            val list = arrayListOf<ISelfRenderEntity>()
                            for (ad in data) {
                                KSSelfRenderAd(ad, loadParam).apply {
                                    // 出价统一取首条广告的 ECPM
                                    if (item.ecpm > 0) {
                                        // The price is set only when the first ad's ecpm is
                                        // positive, so an ecpm of 0 leaves every entity without a
                                        // bidding price. No isBidding check is made here.
                                        this.setBiddingPrice(
                                            PriceInfo(
                                                item.ecpm,
                                                PriceType.Bidding
                                            )
                                        )
                                    }
                                    list.add(this)
                                }
                            }
                            onAdFetched(list)
                        }
                    } else {
                        onFail(Error.Load.FetchCancel)
                    }
                }
            }
        })
    }
}

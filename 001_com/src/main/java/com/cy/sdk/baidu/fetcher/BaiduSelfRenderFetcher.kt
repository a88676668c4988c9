/*
 * Loads Baidu native ads for self-rendering and turns them into a list of ISelfRenderEntity.
 * realLoad sizes the request, sets a floor when bidding and calls onRequestStart. It then starts
 * either a portrait-video load or a feed load, and that listener sends results to onAdLoaded and
 * errors to noAd or nativeFail. Inside callbackRun, onAdLoaded rejects an empty list or a blank
 * first image URL, records the SDK request id and the fill, and reports FetchCancel once
 * isCanceled is set. Otherwise it wraps each response with the branch's mapping function, sorting
 * by ecpm and setting bidding prices when isBidding holds.
 */
package com.cy.sdk.baidu.fetcher

import android.os.Looper
import android.text.TextUtils
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.RequestParameters
import com.cy.common.base.constant.Error
import com.cy.common.base.constant.adtype.BDType
import com.cy.common.base.context.SDKContext
import com.cy.common.base.creative.price.PriceInfo
import com.cy.common.base.creative.price.PriceType
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.load.fetcher.BaseFetcher
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.common.base.util.Device
import com.cy.library.logger.ADLog
import com.cy.library.util.CYUtil
import com.cy.sdk.baidu.entity.BaiduPortraitVideoAd
import com.cy.sdk.baidu.entity.BaiduSelfRenderAd
import com.cy.sdk.baidu.entity.requestId

class BaiduSelfRenderFetcher(loadParam: FetcherLoadParam) :
    BaseFetcher<List<ISelfRenderEntity>>(loadParam) {

    /**
     * Only the first response is checked: the batch passes when its imageUrl is non-blank, even if
     * later responses have no image, and a null or empty list fails.
     */
    private fun isNativeResponseValidate(responses: List<NativeResponse>?): Boolean {
        if (responses == null || responses.isEmpty()) return false
        var isSuc = false
        val url = responses[0].imageUrl
        if (!url.isNullOrBlank()) {
            isSuc = true
        }
        return isSuc
    }

    /**
     * Builds one multi-line dump of every response, and only when SDKContext.isDebug() is true; a
     * blank ecpmLevel is printed as 0.
     */
    private fun logSuc(ad: List<NativeResponse>?) {
        if (SDKContext.isDebug()) {
            val builder = StringBuilder()
            builder.append("\nreqId: ")
            builder.append(fetcherUniqueId)
            ad?.forEach {
                builder.append("\nDesc: ")
                builder.append(it.desc)
                builder.append("; \n")

                builder.append("Title: ")
                builder.append(it.title)
                builder.append("; \n")

                builder.append("\niconUrl: ")
                builder.append(it.iconUrl)
                builder.append("; \n")

                builder.append("\nimageUrl: ")
                builder.append(it.imageUrl)
                builder.append("; \n")

                builder.append("\nmainPicWidth: ")
                builder.append(it.mainPicWidth)
                builder.append("; \n")

                builder.append("\nmainPicHeigth: ")
                builder.append(it.mainPicHeight)
                builder.append("; \n")

                builder.append("\nadLogoUrl: ")
                builder.append(it.adLogoUrl)
                builder.append("; \n")

                builder.append("\ncontainerWidth: ")
                builder.append(it.containerWidth)
                builder.append("; \n")

                builder.append("\ncontainerHeight: ")
                builder.append(it.containerHeight)
                builder.append("; \n")

                builder.append("\nprice: 单位/分")
                builder.append(if (TextUtils.isEmpty(it.ecpmLevel)) "0" else it.ecpmLevel)
                builder.append("; \n")

                builder.append(" \n ===========next \n")

                // Besides being part of the dump, each ad's price is also logged on its own at
                // debug level.
                ADLog.d(TAG, " 百度原生渲染返回价格 ： " + if (TextUtils.isEmpty(it.ecpmLevel)) "0" else it.ecpmLevel)
            }

            // The dump is logged once after the loop, together with the cancel flag and the
            // current and main thread ids.
            val successLog =
                "百度原生渲染成功日志\n========================================================\ndata :" + builder.toString() +
                        " ->isCanceled ${isCanceled}\n" +
                        "curThread ${Thread.currentThread().id}\n mainThread ${Looper.getMainLooper().thread.id}" +
                        "\n ad is null!  reqId: ${fetcherUniqueId}" +
                        "\n========================================================"

            ADLog.i("${TAG}_onFeedAdLoad", successLog)
        }
    }

    /**
     * Wraps an SDK failure in an Error whose first field names the callback: code 3 with a null
     * message gives "onNativeFail: 3" and an empty message.
     */
    private fun nativeFail(code: Int, message: String?, onFail: (Error) -> Unit) {
        val error = Error.create("onNativeFail: $code", message ?: "")
        ADLog.e(
            TAG,
            "onNativeFail, $error -> codeId: $codeId, reqId: $fetcherUniqueId, mainThread：${CYUtil.isUIThread()}"
        )
        onFail(error)
    }

    /**
     * Same shape as nativeFail, but the "onNoAd:" prefix keeps a no-fill apart from a failure.
     */
    private fun noAd(code: Int, message: String?, onFail: (Error) -> Unit) {
        val error = Error.create("onNoAd: $code", message ?: "")
        ADLog.e(
            TAG,
            "onNoAd, $error -> codeId: $codeId, reqId: $fetcherUniqueId, mainThread：${CYUtil.isUIThread()}"
        )
        onFail(error)
    }

    /**
     * Both load branches share this path and differ only in mapFun, which picks the entity type
     * each response becomes.
     */
    private fun onAdLoaded(
        ads: List<NativeResponse>?, onAdFetched: (List<ISelfRenderEntity>) -> Unit,
        onFail: (Error) -> Unit, mapFun: (NativeResponse) -> ISelfRenderEntity
    ) {
        callbackRun {
            ADLog.i(
                TAG,
                "onADLoaded, size:${ads?.size}, isCancel: ${isCanceled} -> codeId: $codeId, reqId: $fetcherUniqueId, mainThread：${CYUtil.isUIThread()}"
            )

            // A null or empty list fails with AdIsNull before the image check, so
            // isNativeResponseValidate only sees non-empty lists here.
            if (ads.isNullOrEmpty()) {
                onFail(Error.Load.AdIsNull)
            } else {
                if (isNativeResponseValidate(ads)) {
                    // The SDK request id comes from the first response; a null id leaves any
                    // earlier sdkRequestId in place.
                    val sdkId = ads[0].requestId()
                    ADLog.e(TAG, "sdkRequestId:$sdkId")
                    if (sdkId != null) {
                        sdkRequestId = sdkId
                    }

                    // The fill is recorded and the log written before the cancel check, so a
                    // canceled fetch still counts as filled but reports FetchCancel.
                    onRequestFill()

                    logSuc(ads)

                    if (!isCanceled) {
                        var sortedAds: List<NativeResponse> = ads
                        // Without bidding the SDK's order is kept unchanged.
                        if (isBidding) {
                            // 按 ecpm 从高到低排序
                            sortedAds = ads.sortedWith { first, second ->
                                val firstEcpm = first?.ecpmLevel
                                val secondEcpm = second?.ecpmLevel
                                // If either price is missing, the pair compares as equal and the
                                // comparator puts no order between them.
                                if (firstEcpm.isNullOrEmpty() || secondEcpm.isNullOrEmpty()) {
                                    0
                                } else {
                                    // Descending: the 500 ad comes before the 300 ad; a price
                                    // that is not a number goes last.
                                    compareValues(secondEcpm.toDoubleOrNull(), firstEcpm.toDoubleOrNull())
                                }
                            }
                        }

                        // Entities follow sortedAds order; with bidding and prices 500, 300, 400
                        // the list comes out as the 500, 400 and 300 ads.
                        val selfList = mutableListOf<ISelfRenderEntity>()
                        sortedAds.forEach {
                            val self = mapFun(it)

                            if (isBidding) {
                                //设置竞价价格
                                it.ecpmLevel?.toDoubleOrNull()?.let { price ->
                                    self.biddingPrice = PriceInfo(price, PriceType.Bidding)
                                } ?: ADLog.i(TAG, "isBidding, toDoubleOrNull:${it.ecpmLevel}")
                            }

                            selfList.add(self)
                        }

                        // Each run of this block ends in exactly one call: onAdFetched here, or
                        // onFail with AdIsNull, FetchCancel or AdImageError.
                        onAdFetched(selfList)

                    } else {
                        onFail(Error.Load.FetchCancel)
                    }
                } else {
                    // Reached when the first response has a blank image URL, and the whole batch
                    // is rejected.
                    onFail(Error.Load.AdImageError)
                }
            }
        }
    }

    override fun realLoad(
        onAdFetched: (List<ISelfRenderEntity>) -> Unit, onFail: (Error) -> Unit
    ) {
        try {
            // The request asks for a 640x360 area scaled by density: at 2.0 that is 1280x720, and
            // toInt truncates, so 2.75 gives 1760x990.
            val density = Device.getDensity(context)
            val width = 640 * density
            val height = 360 * density
            val requestParameters: RequestParameters =
                RequestParameters.Builder().downloadAppConfirmPolicy(1)
                    .setWidth(width.toInt())
                    .setHeight(height.toInt()).build()

            // A new manager, bound to codeId, is created on each realLoad call.
            val manager = BaiduNativeManager(context, codeId)

            if (isBidding) {
                //设置底价
                CYUtil.parseInteger(biddingFloor).let {
                    if (it > 0) {
                        ADLog.i(TAG, "baidu设置bidding底价 biddingFloor: $it")
                        manager.setBidFloor(it)
                    } else {
                        ADLog.i(TAG, "baidu设置bidding底价 biddingFloor: 价格不对")
                    }
                }
            }

            // onRequestStart runs after the manager and floor are set up and before either load
            // call starts.
            onRequestStart()

            // Either flag selects the portrait-video listener; every other request uses the feed
            // listener.
            if (loadParam.isPortraitVideoAd || loadParam.adSecondType == BDType.Feed_PortraitVideo) {
                val listener: BaiduNativeManager.PortraitVideoAdListener =
                    object : BaiduNativeManager.PortraitVideoAdListener {
                        // Holds the entity most recently built by the mapping function, so with
                        // several ads a click goes to the last one mapped; it stays null until a
                        // load succeeds.
                        var fetchedAd: BaiduPortraitVideoAd? = null
                        override fun onNativeLoad(ads: MutableList<NativeResponse>?) {
                            onAdLoaded(ads, onAdFetched, onFail, {
                                BaiduPortraitVideoAd(
                                    it,
                                    loadParam
                                ).apply {
                                    fetchedAd = this
                                }
                            })
                        }

                        override fun onNoAd(code: Int, message: String?, response: NativeResponse?) {
                            noAd(code, message, onFail)
                        }

                        override fun onAdClick() {
                            // Before any entity exists, the safe call leaves the click as a log
                            // line only.
                            fetchedAd?.portraitVideoAdClick()
                            ADLog.i(
                                TAG,
                                "BaiduSelfRenderFetcher#loadPortraitVideoAd   onAdClick",

                                )
                        }

                        override fun onNativeFail(code: Int, message: String?, response: NativeResponse?) {
                            nativeFail(code, message, onFail)
                        }

                        // The landing-page and video-download callbacks only log and change no
                        // fetcher state.
                        override fun onLpClosed() {
                            ADLog.i(
                                TAG,
                                "BaiduSelfRenderFetcher#loadPortraitVideoAd   onLpClosed",

                                )
                        }

                        override fun onVideoDownloadSuccess() {
                            ADLog.i(
                                TAG,
                                "BaiduSelfRenderFetcher#loadPortraitVideoAd   onVideoDownloadSuccess",

                                )
                        }

                        override fun onVideoDownloadFailed() {
                            ADLog.i(
                                TAG,
                                "BaiduSelfRenderFetcher#loadPortraitVideoAd   onVideoDownloadFailed",

                                )
                        }
                    }
                manager.loadPortraitVideoAd(
                    requestParameters,
                    listener
                )
            } else {
                manager.loadFeedAd(requestParameters, object : BaiduNativeManager.FeedAdListener {
                    override fun onNativeFail(code: Int, message: String, response: NativeResponse?) {
                        nativeFail(code, message, onFail)
                    }

                    // Feed ads become BaiduSelfRenderAd, and unlike the portrait branch no entity
                    // is kept for click forwarding.
                    override fun onNativeLoad(ads: List<NativeResponse>) {
                        onAdLoaded(ads, onAdFetched, onFail, {
                            BaiduSelfRenderAd(
                                it,
                                loadParam
                            )
                        })
                    }

                    override fun onNoAd(code: Int, message: String, response: NativeResponse?) {
                        noAd(code, message, onFail)
                    }

                    // As in the portrait listener, these callbacks only log.
                    override fun onVideoDownloadSuccess() {
                        ADLog.i(
                            TAG,
                            "BaiduSelfRenderFetcher#loadFeedAd   onVideoDownloadSuccess",

                            )
                    }

                    override fun onLpClosed() {
                        ADLog.i(
                            TAG,
                            "BaiduSelfRenderFetcher#loadFeedAd   onLpClosed",

                            )
                    }

                    override fun onVideoDownloadFailed() {
                        ADLog.i(
                            TAG,
                            "BaiduSelfRenderFetcher#loadFeedAd   onVideoDownloadFailed",

                            )
                    }
                })
            }
        } catch (exception: Exception) {
            // Any exception thrown inside this try block, while building the request or starting a
            // load, is logged with its message and reported as ManagerLoadErr.
            val error = "EXC: ${exception.message}"
            ADLog.e(TAG, error)
            onFail(Error.Load.ManagerLoadErr)
        }
    }
}

/*
 * Loads a Baidu self-rendered feed ad and delivers it as a reward entity. realLoad builds the
 * request size, sets a bid floor when bidding and calls loadFeedAd. The FeedAdListener then routes
 * every outcome to onAdFetched or onFail: an invalid image, a cancelled fetch, no ad, a native
 * failure, or a setup exception. A successful response is checked, tagged with the SDK request id
 * and marked as filled. It is then sorted by price when bidding, wrapped as BaiduSelfRenderAd,
 * given its bidding price and delivered inside a single BaiduRewardRenderAd.
 */
package com.cy.sdk.baidu.fetcher.rewardvideo

import android.os.Looper
import android.text.TextUtils
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.RequestParameters
import com.cy.common.base.constant.Error
import com.cy.common.base.context.SDKContext
import com.cy.common.base.creative.price.PriceInfo
import com.cy.common.base.creative.price.PriceType
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.load.fetcher.BaseFetcher
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.common.base.util.Device
import com.cy.library.logger.ADLog
import com.cy.library.util.CYUtil
import com.cy.sdk.baidu.entity.BaiduSelfRenderAd
import com.cy.sdk.baidu.entity.requestId
import com.cy.sdk.baidu.entity.rewardvideo.BaiduRewardRenderAd
import java.util.Collections

class BaiduRewardRenderFetcher(loadParam: FetcherLoadParam) : BaseFetcher<List<IRewardEntity>>(loadParam) {

    /**
     * Null or empty lists fail, and otherwise only the first response's imageUrl is checked. A
     * passing list therefore holds at least one response with an image, which the later first { }
     * lookup relies on.
     */
    private fun isNativeResponseValidate(responses: List<NativeResponse>?) : Boolean {
        if (responses.isNullOrEmpty()){
            return false
        }
        val imageUrl = responses[0].imageUrl
        return !imageUrl.isNullOrBlank()
    }

    /**
     * Builds and writes the log only in debug mode. The price line falls back to "0" when
     * ecpmLevel is empty.
     */
    private fun logSuc(nativeResponses: List<NativeResponse>) {
        if (SDKContext.isDebug()) {
            val loggerStr = StringBuilder().apply {
                append("\nreqId: ")
                append(loadParam.fetcherUniqueId)
                for (nativeResponse in nativeResponses) {
                    append("\nDesc: ")
                    append(nativeResponse.desc)
                    append("; ")
                    append("\n")
                    append("Title: ")
                    append(nativeResponse.title)
                    append("; ")
                    append("\n")
                    append("\niconUrl: ")
                    append(nativeResponse.iconUrl)
                    append("; ")
                    append("\n")
                    append("\nimageUrl: ")
                    append(nativeResponse.imageUrl)
                    append("; ")
                    append("\n")
                    append("\nmainPicWidth: ")
                    append(nativeResponse.mainPicWidth)
                    append("; ")
                    append("\n")
                    append("\nmainPicHeigth: ")
                    append(nativeResponse.mainPicHeight)
                    append("; ")
                    append("\n")
                    append("\nadLogoUrl: ")
                    append(nativeResponse.adLogoUrl)
                    append("; ")
                    append("\n")
                    append("\ncontainerWidth: ")
                    append(nativeResponse.containerWidth)
                    append("; ")
                    append("\n")
                    append("\ncontainerHeight: ")
                    append(nativeResponse.containerHeight)
                    append("; ")
                    append("\n")
                    append("\nprice: 单位/分")
                    append(
                        if (TextUtils.isEmpty(nativeResponse.ecpmLevel)) "0"
                        else nativeResponse.ecpmLevel
                    )
                    append("; ")
                    append("\n")
                    append(" \n ===========next \n")
                    ADLog.d(TAG, " 百度原生渲染返回价格 ： ".plus(if (TextUtils.isEmpty(nativeResponse.ecpmLevel)) "0" else nativeResponse.ecpmLevel))
                }
            }
            ADLog.i("${TAG}_onFeedAdLoad", "百度原生渲染成功日志\n" +
                    "========================================================\n" +
                    "data :" + loggerStr + " ->" +
                    "isCanceled ${isCanceled}\n" +
                    "curThread ${Thread.currentThread().id}\n mainThread ${Looper.getMainLooper().thread.id}\n" +
                    " ad is null! " +
                    " reqId: ${loadParam.fetcherUniqueId}" +
                    "\n" +
                    "========================================================")
        }
    }

    override fun realLoad(
        onAdFetched: (List<IRewardEntity>) -> Unit,
        onFail: (Error) -> Unit
    ) {
        try {
            // The size is scaled by screen density; for example, a density of 2.0 requests 1280 x
            // 720.
            val density = Device.getDensity(context)
            val params =
                RequestParameters.Builder().downloadAppConfirmPolicy(1)
                    .setWidth((640 * density).toInt()).setHeight((360 * density).toInt())
                    .build()
            val mBaiduNativeManager = BaiduNativeManager(context, codeId)
            if (isBidding) {
                // Only a positive parsed floor is sent to the SDK; zero or a negative value is
                // just logged.
                val price = CYUtil.parseInteger(biddingFloor)
                if (price > 0) {
                    ADLog.i(TAG, "baidu设置bidding底价 biddingFloor: $price")
                    mBaiduNativeManager.setBidFloor(price)
                } else {
                    ADLog.i(TAG, "baidu设置bidding底价 biddingFloor: 价格不对")
                }
            }

            // Marks the request start before loadFeedAd, so the start is recorded before any
            // listener callback can report fill or failure.
            onRequestStart()
            mBaiduNativeManager.loadFeedAd(params,
                object : BaiduNativeManager.FeedAdListener {

                    // These three callbacks are deliberately left empty; only load, no-ad and
                    // failure results drive this fetcher.
                    override fun onLpClosed() {
                    }

                    override fun onVideoDownloadFailed() {
                    }

                    override fun onVideoDownloadSuccess() {
                    }

                    override fun onNativeLoad(ads: List<NativeResponse>) {
                        callbackRun {
                            ADLog.i(
                                TAG,
                                "onADLoaded, " +
                                        "size:${ads.size
                                        }, " +
                                        "isCancel: " + isCanceled + " -> codeId: " + codeId + ", reqId: " + fetcherUniqueId + ", mainThread：" + CYUtil.isUIThread()
                            )
                            // A list whose first response has no image is reported as
                            // AdImageError, and nothing is filled or delivered.
                            if (!isNativeResponseValidate(ads)) {
                                onFail(Error.Load.AdImageError)
                                return@callbackRun
                            }
                            val reqId = ads[0].requestId()
                            ADLog.e(TAG, "sdkRequestId:$reqId")
                            // sdkRequestId is overwritten only when the first response carries a
                            // request id.
                            reqId?.let {
                                this@BaiduRewardRenderFetcher.sdkRequestId = it
                            }
                            // The fill is recorded before the cancel check, so a cancelled fetch
                            // still counts as filled and then fails with FetchCancel.
                            onRequestFill()
                            logSuc(ads)
                            if (!isCanceled) {
                                // compareValues(o2, o1) sorts in descending order, and nulls sort
                                // lowest, so unparseable prices go last. For example, "120", null,
                                // "300" becomes "300", "120", null.
                                if (isBidding) {
                                    //竞价时按价格从高到低排序
                                    Collections.sort(ads) { o1, o2 ->
                                        compareValues(o2.ecpmLevel?.toDoubleOrNull(), o1.ecpmLevel?.toDoubleOrNull())
                                    }
                                }
                                // Only the first response with an image is wrapped (the
                                // highest-priced such one when bidding); the rest are dropped.
                                val nativeResponse = ads.first { !it.imageUrl.isNullOrBlank() }
                                // Sorting only reorders the list, so the response with an image
                                // found by validation is still present and first { } cannot throw
                                // here.
                                val ad = BaiduSelfRenderAd(nativeResponse, loadParam)
                                if (loadParam.isBidding()) {
                                    // The let returns the parsed value, so the log on the right of
                                    // ?: runs only when ecpmLevel is null or not a number, and
                                    // then no bidding price is set.
                                    nativeResponse.ecpmLevel?.toDoubleOrNull()?.let {
                                        ad.setBiddingPrice(PriceInfo(it, PriceType.Bidding))
                                        it
                                    } ?: ADLog.i(
                                        TAG,
                                        "isBidding, toDoubleOrNull:${nativeResponse.ecpmLevel}"
                                    )
                                }

                                //包装为激励渲染广告
                                val nativeAdContainer = BaiduRewardRenderAd(ad, loadParam)
                                onAdFetched(listOf(nativeAdContainer))
                            } else {
                                onFail(Error.Load.FetchCancel)
                            }

                        }


                    }

                    // The error code is prefixed so it can be told apart from onNativeFail;
                    // message becomes the error text.
                    override fun onNoAd(code: Int, message: String, adData: NativeResponse?) {
                        val error = Error.create("onNoAd: $code", message)
                        ADLog.e(
                            TAG,
                            "onNoAd, $error -> codeId: ${loadParam.codeId}" +
                                    ", reqId: ${loadParam.fetcherUniqueId}" +
                                    ", mainThread：" + CYUtil.isUIThread()
                        )
                        onFail(error)
                    }

                    override fun onNativeFail(code: Int, message: String, adData: NativeResponse?) {
                        val error = Error.create("onNativeFail: $code", message)
                        ADLog.e(
                            TAG,
                            "onNativeFail, $error -> codeId: ${loadParam.codeId}" +
                                    ", reqId: ${loadParam.fetcherUniqueId}" +
                                    ", mainThread：" + CYUtil.isUIThread()
                        )
                        onFail(error)
                    }

                })
        } catch (e: Exception) {
            // Any exception thrown while building the request or calling loadFeedAd is reported as
            // ManagerLoadErr instead of propagating.
            ADLog.e(TAG, "EXC: ${e.message}")
            onFail(Error.Load.ManagerLoadErr)
        }
    }
}

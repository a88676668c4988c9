/*
 * Wraps a Baidu reward video ad as a reward entity whose listener maps SDK callbacks onto base
 * events and the host's interactionListener. This class does not assign the ad field, so it must
 * hold the SDK ad before load callbacks, showAd or bidding calls use it. Loading records the
 * request id and the bidding price, then delivers this entity through backRun. After showAd, the
 * callbacks report show, click, reward, completion and close separately. The reward fires only
 * when the SDK verifies it.
 */
package com.cy.sdk.baidu.entity.rewardvideo

import android.app.Activity
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.cy.common.base.adupload.ThirdAdUpload
import com.cy.common.base.constant.Error
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.price.PriceInfo
import com.cy.common.base.creative.price.PriceType
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.creative.reward.IRewardVideoListener
import com.cy.common.base.creative.reward.render.IRewardSelfAdRender
import com.cy.common.base.creative.reward.video.BaseRewardVideoEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.sdk.baidu.addata.BDRewardAdData
import com.cy.sdk.baidu.entity.requestId

class BaiduRewardVideoAd(loadParam: FetcherLoadParam) : BaseRewardVideoEntity<RewardVideoAd>(loadParam) {
    fun getInteractionListener(
        onAdFetched: (List<IRewardEntity>) -> Unit,
        onFail: (Error) -> Unit,
        backRun: (aliveCheck: Boolean, block: () -> Unit) -> Unit
    ): RewardVideoAd.RewardVideoAdListener {
        return object : RewardVideoAd.RewardVideoAdListener {
            /**
             * These once-only flags guard the show and click uploads for this listener object.
             */
            var hasShow = false
            var hasClick = false
            override fun onAdFailed(errorCode: String?) {
                backRun(false) {
                    // The SDK gives only a code, so it is used as both the code and the message. A
                    // null code is passed through as is.
                    onFail(Error.create(errorCode, errorCode))
                }
            }

            override fun onAdLoaded() {
                // When the request id is null, any earlier sdkRequestId is kept.
                val sdkId = ad.requestId()
                ADLog.e(TAG, "sdkRequestId:$sdkId")
                sdkId?.let {
                    sdkRequestId = it
                }
                backRun(true) {
                    if (isBidding) {
                        // A level such as "800" becomes a price of 800.0. An unparsable level
                        // leaves biddingPrice unchanged but still delivers the entity.
                        ad.ecpmLevel?.toDoubleOrNull()
                            ?.let { realEcpm ->
                                biddingPrice = PriceInfo(realEcpm, PriceType.Bidding)
                            }
                            ?: ADLog.i(TAG, "isBidding, toDoubleOrNull:${ad.ecpmLevel}")
                    }
                    onAdFetched(listOf(this@BaiduRewardVideoAd))
                }
            }

            override fun onAdShow() {
                exposeEvent()
                // Here the host hears onAdShow before the material upload. In the interstitial,
                // the host hears it after the upload.
                interactionListener?.onAdShow()
                if (!hasShow) {
                    adMaterialInfo = BDRewardAdData(
                        ad,
                        this@BaiduRewardVideoAd
                    )
                    ADLog.i("ad_test", "BaiduRewardVideoAd_onAdShow:" + adMaterialInfo?.toLogString())
                    ThirdAdUpload.uploadShowAdInfo(adMaterialInfo)
                    hasShow = true
                }
            }

            override fun onRewardVerify(verify: Boolean) {
                // The reward is granted only on a positive verification. A false result is just
                // logged.
                if (verify) {
                    reward()
                } else {
                    ADLog.i(TAG, "onRewardVerify: verify=false")
                }
            }

            override fun onAdClick() {
                clickEvent()
                interactionListener?.onAdClick()
                if (!hasClick) {
                    // The click upload reuses the exposure material, or builds it if no show
                    // callback came first.
                    if (adMaterialInfo == null) {
                        adMaterialInfo = BDRewardAdData(
                            ad,
                            this@BaiduRewardVideoAd
                        )
                    }
                    ADLog.i("ad_test", "BaiduRewardVideoAd_onAdClick:" + adMaterialInfo?.toLogString())
                    ThirdAdUpload.uploadClickAdInfo(adMaterialInfo)
                    hasClick = true
                }
            }

            override fun onAdClose(playScale: Float) {
                // Close does not signal completion. Completion comes only from playCompletion.
                videoCloseEvent()
                interactionListener?.onVideoClose()
            }

            override fun onAdSkip(playScale: Float) {

            }

            override fun playCompletion() {
                videoEndEvent()
                interactionListener?.onVideoComplete()
            }

            override fun onVideoDownloadSuccess() {

            }

            override fun onVideoDownloadFailed() {

            }

        }
    }

    override fun showAd(
        activity: Activity,
        rewardVideoListener: IRewardVideoListener?,
        rewardSelfAdRender: IRewardSelfAdRender?
    ) {
        super.showAd(activity, rewardVideoListener, rewardSelfAdRender)
        // The SDK ad shows itself with no activity or context argument.
        ad.show()
    }

    override fun onDestroy() {

    }

    override fun returnBiddingResultAtWin(nextMaxPrice: Double) {
        val map = mutableMapOf<String, Any>()
        // The next-highest price is sent as text. For example, 12.0 is sent as "12.0".
        map["ecpm"] = nextMaxPrice.toString()
        ad.biddingSuccess(map, null)
    }

    override fun returnBiddingResultAtLoss(winAd: IAdEntity) {
        val map = mutableMapOf<String, Any>()
        // The same fixed reason code is sent whatever winAd is.
        map["reason"] = "203"
        ad.biddingFail(map, null)
    }

    /**
     * Records the reward event before notifying the host, and runs on each verified callback.
     */
    private fun reward(){
        videoRewardEvent()
        interactionListener?.onRewardVerify()
    }
}

/*
 * Loads a Baidu reward video and reports the result through the given callbacks. realLoad first
 * builds a BaiduRewardVideoAd wrapper and creates the SDK RewardVideoAd with that wrapper's
 * interaction listener. It then links the two objects, applies the download and skip-dialog
 * settings, and starts the request. When the flow's s2sFlag is set, s2sConfig puts a user id and a
 * JSON extra with a fresh transaction id on the SDK ad before load, and that id is stored on the
 * wrapper.
 */
package com.cy.sdk.baidu.fetcher.rewardvideo

import com.baidu.mobads.sdk.api.RewardVideoAd
import com.cy.common.base.constant.Error
import com.cy.common.base.context.SDKContext
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.load.fetcher.BaseFetcher
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.library.logger.ADLog
import com.cy.sdk.baidu.entity.rewardvideo.BaiduRewardVideoAd
import org.json.JSONObject
import java.util.UUID

class BaiDuRewardVideoFetcher(loadParam: FetcherLoadParam) : BaseFetcher<List<IRewardEntity>>(loadParam) {


    /**
     * Returns "" when s2sFlag is false and otherwise a random UUID. The UUID is returned even if
     * building the JSON throws; in that case no extra info is set on the ad.
     */
    private fun s2sConfig(s2sFlag: Boolean, nativeAd: RewardVideoAd): String {
        if (!s2sFlag) {
            return ""
        }
        val trans_id = UUID.randomUUID().toString()
        //设置广告请求userID
        nativeAd.setUserId(SDKContext.initConfig?.cyCustomController?.user)
        //设置s2s相关字段，构造失败时不设置
        val s2sConfig = try {
            val jsonObject = JSONObject()
            jsonObject.put("pid", loadParam.codeId)
            jsonObject.put("app_id", SDKContext.initConfig?.cyCustomController?.applicationAppId)
            jsonObject.put("trans_id", trans_id)
            jsonObject
        } catch (e: Throwable) {
            null
        }
        s2sConfig?.toString()?.apply {
            ADLog.i(TAG, "s2sConfig: $this")
            nativeAd.setExtraInfo(this)
        }
        return trans_id

    }

    override fun realLoad(
        onAdFetched: (List<IRewardEntity>) -> Unit,
        onFail: (Error) -> Unit
    ) {
        val nativeAd = BaiduRewardVideoAd(loadParam)
        // The wrapper must exist first because its listener goes into the SDK constructor;
        // setNativeAd then hands the SDK object back to the wrapper.
        val mAdView = RewardVideoAd(context, codeId, nativeAd.getInteractionListener(onAdFetched, onFail , backFun))
        nativeAd.setNativeAd(mAdView)
        mAdView.setDownloadAppConfirmPolicy(1)
        //设置跳过广告时弹出一个dialog
        mAdView.setShowDialogOnSkip(true)

        // Runs before load() so the user id and extra info are already on the ad when it is
        // requested. The wrapper receives "" or the UUID.
        nativeAd.setTrans_id(s2sConfig(loadParam.flowLoadParam.s2sFlag , mAdView))

        onRequestStart()
        mAdView.load()

    }


}

/*
 * Loads and shows reward video ads for one ad position through the CYAdSDK reward loader, and
 * reports each outcome to the stored callback as a Bundle whose "action" is ad_over, ad_fail,
 * ad_show, ad_reward or ad_close. loadAd preloads into the SDK cache. onAdShow asks the strategy
 * manager whether to show, then loads in a mode that may return a cached ad and shows the first
 * one. The strategy manager's isPreLoading flag blocks overlapping requests, and isNeedShowAd lets
 * onAdDismiss cancel a pending show. transact must run first so there is a callback to reply to.
 */
package com.torbedor.shortplay.ad.manager

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.cy.common.base.constant.Error
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.creative.reward.IRewardVideoListener
import com.cy.common.base.init.CYAdSDK
import com.cy.common.base.load.FlowLoadParam
import com.cy.common.base.load.IAdLoadListener
import com.cy.common.base.load.LoadMode
import com.cy.library.logger.ADLog
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.shortplay.ad.api.AdRequestErrorTechTrace
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.strategy.RewardAdStrategyManager
import com.torbedor.utils.LOG

/**
 * @Description:激励视频广告位
 * 每次调起都提前预请求，预加载
 */
class RewardAdPosManager(initAdPos:String = "PAID_REWARD") :IAdPosManager{

    val TAG = "ad_RewardAdPosManager"
    var adPos = initAdPos
        set(value) {
            field = value
            rewardAdStrategyManager.adPosName = adPos
        }
    var callback: Callback? = null
    /**
     * Cleared after a show, an ad_fail reply or onAdDismiss; a fetch that arrives after it is
     * cleared is not shown.
     */
    var isNeedShowAd = false
    var rewardAdStrategyManager = RewardAdStrategyManager(adPos)

    var taskInfo: ADTaskInfo? = null;

    override fun setExtras(param: Bundle?) {}

    override fun setPos(adPos: String) {
        this.adPos = adPos
    }


    /**
     * 发送请求
     */
    override fun loadAd(
        ac: Activity?,
        bundle: Bundle?,
        callback: Callback?
    ): Bundle? {
        // Only preloads; the callback argument is ignored and replies go to the one stored by
        // transact.
        ac?.run {
            loadAdInfo(ac)
        }
        return null
    }


    /**
     * isShoAd false preloads into the cache, and true may take a cached ad and shows it. A call
     * made while a request is in flight replies ad_over even when isShoAd is true, so that show
     * request never reports ad_fail.
     */
    fun loadAdInfo(activity: Activity,isShoAd:Boolean = false) {
        LOG.D(TAG, "loadAdInfo isShoAd:$isShoAd")
        if(activity.isFinishing){
            callback?.onReply(Bundle().apply { putString("action", "ad_over") })
            return
        }

        if(rewardAdStrategyManager.isPreLoading){
            callback?.onReply(Bundle().apply { putString("action", "ad_over") })
            return
        }
        isNeedShowAd = true;
        val extraParam = Bundle()
        val rewardVideoLoader = CYAdSDK.getRewardVideoLoader()
        val loadMode = if (isShoAd) LoadMode.GetCacheOrLoadToCacheTryReturn else LoadMode.LoadToCache
        val param = FlowLoadParam.Builder(loadMode).setContext(activity)
            .setLoadCount(1).setRequestPos(adPos)
            .setExposePos(adPos).setExtraParam(extraParam)
            .build()

        // No loader means no listener runs: the caller gets its reply here and the flag stays clear.
        if (rewardVideoLoader == null) {
            callback?.onReply(Bundle().apply { putString("action", if (isShoAd) "ad_fail" else "ad_over") })
            isNeedShowAd = false
            return
        }
        // Set before the request and cleared in both listener branches, so any loadAdInfo made
        // meanwhile is refused.
        rewardAdStrategyManager.isPreLoading = true
        rewardVideoLoader.loadAd(param, object : IAdLoadListener<List<IRewardEntity>> {
            override fun onFail(error: Error) {
                super.onFail(error)
                LOG.E(TAG, "loadAdInfo onFail:${error}")
                AdRequestErrorTechTrace(error.code, error.message, adPos).report()
                rewardAdStrategyManager.isPreLoading = false
                // Only a show request that is still wanted reports ad_fail; a failed preload or a
                // show cancelled by onAdDismiss reports ad_over.
                if(isShoAd && isNeedShowAd){
                    callback?.onReply(Bundle().apply { putString("action", "ad_fail") })
                    isNeedShowAd = false
                }else{
                    callback?.onReply(Bundle().apply { putString("action", "ad_over") })
                }
            }

            override fun onAdFetched(ad: List<IRewardEntity>) {
                super.onAdFetched(ad)
                LOG.D(TAG, "loadAdInfo count:${ad.size}")
                rewardAdStrategyManager.isPreLoading = false
                // Example: a show request gets two entities back; only ad[0] is shown, and the
                // flag is cleared.
                if(isShoAd && isNeedShowAd){
                    if (ad.isNullOrEmpty()) {
                        AdRequestErrorTechTrace("-1", "返回广告素材是空", adPos).report()
                        callback?.onReply(Bundle().apply { putString("action", "ad_fail") })
                        isNeedShowAd = false
                        return
                    }else{
                        LOG.D(TAG, "showAd:${ad[0]}")
                        showAd(activity, ad[0])
                        isNeedShowAd = false
                    }
                }
                // Also reached after showAd starts, so a successful show request receives ad_over
                // as well as the player's replies.
                callback?.onReply(Bundle().apply { putString("action", "ad_over") })
            }
        })
    }

    /**
     * Does nothing if the activity is finishing or destroyed or the entity is null; ad_reward and
     * ad_close pass the entity to the callback.
     */
    private fun showAd(activity: Activity, reward: IRewardEntity?) {
        if(activity.isFinishing || activity.isDestroyed){
            ADLog.e(TAG,"show return:${activity}")
            return
        }
        ADLog.i(TAG, "showAd")
        reward?.apply {
            showAd(activity, object : IRewardVideoListener {
                override fun onRewardVerify(map: Map<String, Any>?) {
                    ADLog.i(TAG, "onRewardVerify:${reward.adSource}")
                    callback?.onReply(Bundle().apply { putString("action", "ad_reward") },
                        reward)
                }

                override fun onVideoComplete() {
                    ADLog.i(TAG, "onVideoComplete:${reward.adSource}")
                }

                override fun onVideoRewardFloatTips() {
                    super.onVideoRewardFloatTips()
                }

                override fun onVideoError(code: Int, message: String) {
                    super.onVideoError(code, message)
                }

                override fun onVideoClose() {
                    ADLog.i(TAG, "onVideoClose:${reward.adSource}")
                    callback?.onReply(Bundle().apply { putString("action", "ad_close") },
                        reward)
                }

                override fun onAdClick() {
                    ADLog.i(TAG, "onVideoClick:${reward.adSource}")
                }

                override fun onAdShow() {
                    ADLog.i(TAG, "onVideoShow:${reward.adSource}")
                    CYAdSDK.reportVideoEntranceClick(adPos, Bundle().apply {
                        putString("enterPos", adPos)
                    })
                    callback?.onReply(Bundle().apply { putString("action", "ad_show") })
                    // Starts the next preload once this ad is on screen, so a cached ad can serve
                    // the following onAdShow.
                    loadAdInfo(activity)
                }
            })
        }
    }

    override fun onAdShow(
        activity: Activity?,
        bundle: Bundle?
    ): Bundle? {
        // A missing key or a value of another type leaves taskInfo null.
        taskInfo = bundle?.getParcelable("ad_task_info") as? ADTaskInfo
        val bool = rewardAdStrategyManager.needShowAd(bundle,taskInfo)
        if (bool) {
            activity?.apply {
                loadAdInfo(activity,true)
            }
        }else{
            callback?.onReply(Bundle().apply { putString("action", "ad_over") })
        }
        return null
    }

    override fun onAdHide(
        activity: Activity?,
        bundle: Bundle?
    ): Bundle? {
        return null
    }

    override fun onAdDismiss(
        activity: Activity?,
        bundle: Bundle?
    ): Bundle? {
        // A request already in flight still completes but replies ad_over instead of showing.
        isNeedShowAd = false
        return null
    }

    override fun onAdResume(
        activity: Activity?,
        bundle: Bundle?
    ): Bundle? {
        return null
    }

    override fun getAdView(
        activity: Activity?,
        bundle: Bundle?
    ): View? {
        return null
    }

    override fun transact(
        param: Bundle?,
        cb: Callback?
    ): Bundle? {
        // Only place the callback is set; until then every reply is skipped.
        callback = cb
        return null
    }

    override fun onDestroy() {
    }
}

/*
 * Manages the paid interstitial ad slot "PAID_INSERT". onAdShow reads task info from its bundle
 * and asks InterstitialAdStrategyManager whether an ad is due; if so it loads one ad through the
 * CYAdSDK reward-video loader and shows the first entity returned. loadAd, and the reload that
 * follows each show, only fill the cache, while onAdShow requests a cached-or-fresh ad meant for
 * display. A preloading flag held in the strategy manager blocks overlapping requests, and
 * isNeedShowAd lets onAdDismiss cancel a display that is still loading. setExtras feeds the dialog
 * and page flags that showAd checks, and transact stores the Callback that receives the show,
 * close and click actions.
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
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.shortplay.ad.api.AdRequestErrorTechTrace
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.strategy.InterstitialAdStrategyManager
import com.torbedor.utils.LOG

// 插屏广告
class InterstitialAdPosManager : IAdPosManager {

    val TAG = "ad_InterstitialAdPosManager"

    /**
     * Receives the "ad_show", "ad_close" and "ad_click" action bundles; replaced on each transact
     * call and not cleared anywhere in this class.
     */
    var callback: Callback? = null

    /**
     * Set on each onAdShow call, possibly to null, and passed to updateAdShowTimes when an ad is
     * shown.
     */
    var taskInfo: ADTaskInfo? = null // 广告投放任务

    /**
     * True while a display load is pending; onAdDismiss clears it so a result arriving after
     * dismissal is not shown, and onAdFetched clears it after one show attempt.
     */
    var isNeedShowAd = false


    /**
     * Sends one request for a single ad at the PAID_INSERT position. With isShowAd false the
     * result is only cached; with true the fetched ad is shown if isNeedShowAd is still set when
     * the listener fires.
     */
    private fun loadAdInfo(activity: Activity, isShowAd: Boolean = false) {
        LOG.D(TAG, "loadAdInfo")

        if (activity.isFinishing) {
            return
        }

        //有广告请求中，不再请求
        if (InterstitialAdStrategyManager.isPreLoading()) {
            return
        }

        // Set even for cache-only loads, but it is only read when isShowAd is true.
        isNeedShowAd = true

        val bundle = Bundle()

        val loader = CYAdSDK.getRewardVideoLoader() ?: return

        // onAdShow passes true and gets GetCacheOrLoadToCacheTryReturn, so a cached ad can come
        // back at once; loadAd and the reload after a show pass false and get LoadToCache.
        val loadMode = if (isShowAd) {
            LoadMode.GetCacheOrLoadToCacheTryReturn
        } else {
            LoadMode.LoadToCache
        }

        val param = FlowLoadParam.Builder(loadMode)
            .setContext(activity)
            .setLoadCount(1)
            .setRequestPos("PAID_INSERT") //插屏
            .setExposePos("PAID_INSERT") //插屏
            .setExtraParam(bundle)
            .build()

        // Raised only after every early return, so it is set only when a request is really sent;
        // both listener paths lower it again.
        InterstitialAdStrategyManager.setPreLoading(true)

        loader.loadAd(param, object : IAdLoadListener<List<IRewardEntity>> {
            override fun onAdFetched(ad: List<IRewardEntity>) {
                super.onAdFetched(ad)
                LOG.D(TAG, "loadAdInfo count:" + ad.size)
                InterstitialAdStrategyManager.setPreLoading(false)
                // For a cache-only load the fetched list is not used here.
                if (isShowAd && isNeedShowAd) {
                    if (ad.isEmpty()) {
                        // An empty list on a display load is reported as an error trace with code
                        // -1 instead of being shown.
                        AdRequestErrorTechTrace("-1", "返回广告素材是空", "PAID_INSERT")
                            .report()
                    } else {
                        LOG.D(TAG, "showAd:" + ad[0])
                        showAd(activity, ad[0])
                    }
                    // Cleared whether or not an ad was shown, so one display request leads to at
                    // most one show.
                    isNeedShowAd = false
                }
            }

            // Reports the SDK error code and message for PAID_INSERT and releases the preloading
            // flag so that later requests can proceed.
            override fun onFail(error: Error) {
                super.onFail(error)
                LOG.E(TAG, "loadAdInfo onFail:" + error)
                AdRequestErrorTechTrace(
                    error.code,
                    error.message,
                    "PAID_INSERT"
                )
                    .report()
                InterstitialAdStrategyManager.setPreLoading(false)
            }
        })
    }

    /**
     * Shows the entity only when the activity is alive, no episodes detail dialog is open and the
     * episodes detail page flag is set; both flags come from setExtras. A null entity does
     * nothing.
     */
    private fun showAd(activity: Activity, info: IRewardEntity?) {
        if (activity.isFinishing || activity.isDestroyed) {
            ADLog.e(TAG, "show return:$activity")
            return
        }
        if (InterstitialAdStrategyManager.isEpisodesDetailDialogShow()) { //弹窗展示时不展示插屏广告
            return
        }
        if (!InterstitialAdStrategyManager.isEpisodesDetailPage()) { //不在选集页，不显示插屏广告
            return
        }

        ADLog.i(TAG, "showAd")
        info?.showAd(activity, object : IRewardVideoListener {
            override fun onAdShow() {
                ADLog.i(TAG, "onVideoShow:" + info.adSource)
                if (callback != null) {
                    val bundle = Bundle()
                    bundle.putString("action", "ad_show")
                    callback?.onReply(bundle)
                }
                // With no provider the update is skipped; a null taskInfo is still passed through.
                val provider = ITaskProvider.insOrNull()
                provider?.updateAdShowTimes(taskInfo)

                // Starts a cache-only load right after a show, so the next interstitial can be
                // served from the cache.
                loadAdInfo(activity)
            }

            override fun onVideoClose() {
                ADLog.i(TAG, "onVideoClose:" + info.adSource)
                if (callback != null) {
                    val bundle = Bundle()
                    bundle.putString("action", "ad_close")
                    callback?.onReply(bundle)
                }
                //插屏不需要处理广告关闭
            }

            override fun onAdClick() {
                ADLog.i(TAG, "onVideoClick:" + info.adSource)
                if (callback != null) {
                    val bundle = Bundle()
                    bundle.putString("action", "ad_click")
                    callback?.onReply(bundle)
                }
            }

            override fun onRewardVerify(map: Map<String, Any>?) {
            }

            override fun onVideoComplete() {
            }

        })
    }

    /**
     * Stores the "ad_task_info" parcelable, which is null if it is missing or of another type. It
     * loads for display only when the strategy manager approves and an activity is given. Always
     * returns null.
     */
    override fun onAdShow(activity: Activity?, param: Bundle?): Bundle? {

        // 读取广告任务信息
        var taskInfo = param?.getParcelable("ad_task_info") as? ADTaskInfo
        this.taskInfo = taskInfo

        if (InterstitialAdStrategyManager.needShowAd(param, taskInfo)) {
            if (activity != null) {
                this.loadAdInfo(activity, true)
            }
        }
        return null
    }

    /**
     * Cancels a pending display only; a request already sent still completes and releases the
     * preloading flag in its listener.
     */
    override fun onAdDismiss(activity: Activity?, param: Bundle?): Bundle? {
        isNeedShowAd = false
        return null
    }

    override fun onAdResume(activity: Activity?, param: Bundle?): Bundle? {
        return null
    }

    override fun setPos(pos: String) {
        super.setPos(pos)
    }

    /**
     * Only stores the callback; param is ignored.
     */
    override fun transact(param: Bundle?, callback: Callback?): Bundle? {
        this.callback = callback
        return null
    }

    override fun getAdView(activity: Activity?, param: Bundle?): View? {
        return null
    }

    /**
     * Each key is applied only when it is present, so a bundle carrying one flag leaves the other
     * flag unchanged.
     */
    override fun setExtras(extras: Bundle?) {
        extras?.apply {
            if (this.containsKey("is_show_dialog")) {
                val isDialogShow = this.getBoolean("is_show_dialog")
                InterstitialAdStrategyManager.setEpisodesDetailDialogShow(isDialogShow)
            }
            if (this.containsKey("is_episodes_detail_page")) {
                val isDetailPage = this.getBoolean("is_episodes_detail_page")
                InterstitialAdStrategyManager.setEpisodesDetailPage(isDetailPage)
            }
        }
    }

    override fun onAdHide(activity: Activity?, param: Bundle?): Bundle? {
        return null
    }

    /**
     * Cache-only preload; param and callback are not used.
     */
    override fun loadAd(activity: Activity?, param: Bundle?, callback: Callback?): Bundle? {
        activity?.apply {
            this@InterstitialAdPosManager.loadAdInfo(this)
        }
        return null
    }

    override fun onDestroy() {

    }
}

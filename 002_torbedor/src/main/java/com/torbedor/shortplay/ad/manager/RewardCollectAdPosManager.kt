/*
 * Keeps requesting one reward video ad for a fixed position in LoadToReturn mode until the SDK
 * returns at least one entity, and never shows it. A failed request, an empty result or a missing
 * loader calls retry, which reruns loadAd on the main looper after 1500 ms, at most six times.
 * Success or running out of retries calls onDestroy, which cancels the pending retry and drops the
 * stored activity. The strategy manager's isPreLoading flag keeps a second request from starting
 * while one is in flight.
 */
package com.torbedor.shortplay.ad.manager

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.cy.common.base.constant.Error
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.init.CYAdSDK
import com.cy.common.base.load.FlowLoadParam
import com.cy.common.base.load.IAdLoadListener
import com.cy.common.base.load.LoadMode
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.strategy.RewardAdStrategyManager
import com.torbedor.utils.LOG

/**
 * <p>
 * @Description: 广告采集
 * </p>
 */
class RewardCollectAdPosManager(val adPos: String = "MARKET_USER_ECPM_COLLECT") : IAdPosManager {

    val TAG = "ad_RewardCollectAdPosManager"
    var callback: Callback? = null
    var mActivity: Activity? = null
    var rewardAdStrategyManager = RewardAdStrategyManager(adPos)

    override fun setExtras(param: Bundle?) {}

    /**
     * 发送请求
     */
    override fun loadAd(
        ac: Activity?,
        bundle: Bundle?,
        callback: Callback?
    ): Bundle? {
        ac?.let {
            loadAdInfo(it)
        }
        return null
    }

    fun loadAdInfo(activity: Activity, isShoAd: Boolean = false) {
        LOG.D(TAG, "loadAdInfo isShoAd:$isShoAd")
        // A finishing activity ends the attempts here, since no retry is scheduled.
        if (activity.isFinishing) {
            LOG.D(TAG, "拦截 activity.isFinishing")
            return
        }
        // Kept so retry can reload with the same activity; onDestroy clears it.
        mActivity = activity

        // A request already in flight is left to finish, and its own listener schedules any retry.
        if (rewardAdStrategyManager.isPreLoading) {
            LOG.D(TAG, "拦截 loadAdInfo isPreLoading")
            return
        }
        val extraParam = Bundle()
        val rewardVideoLoader = CYAdSDK.getRewardVideoLoader()
        val loadMode = LoadMode.LoadToReturn
        val param = FlowLoadParam.Builder(loadMode).setContext(activity)
            .setLoadCount(1).setRequestPos(adPos)
            .setExposePos(adPos).setExtraParam(extraParam)
            .build()
        if (rewardVideoLoader == null) {
            LOG.E(TAG, "loadAdInfo rewardVideoLoader is null")
            retry()
            return
        }
        rewardAdStrategyManager.isPreLoading = true
        LOG.D(TAG, "发起请求 adPos:$adPos")
        rewardVideoLoader.loadAd(param, object : IAdLoadListener<List<IRewardEntity>> {

            override fun onFail(error: Error) {
                super.onFail(error)
                LOG.E(TAG, "loadAdInfo onFail:${error}")
                rewardAdStrategyManager.isPreLoading = false
                retry()
            }

            override fun onAdFetched(ad: List<IRewardEntity>) {
                super.onAdFetched(ad)
                LOG.D(TAG, "loadAdInfo count:${ad.size}")
                rewardAdStrategyManager.isPreLoading = false
                if (ad.isNullOrEmpty().not()) {
                    LOG.D(TAG, "加载成功")
                    // Success ends the cycle by cancelling any pending retry and releasing the
                    // activity.
                    onDestroy()
                } else {
                    LOG.D(TAG, "加载结果ad is empty")
                    retry()
                }
            }
        })
    }

    /**
     * Counts every retry call since construction.
     */
    private var retryCount = 0

    private val maxRetryCount = 6

    private val retryDelayMillis = 1500L

    /**
     * Runs retries on the main thread, whatever thread the listener reported on.
     */
    private val retryHandler = Handler(Looper.getMainLooper())

    private var retryRunnable: Runnable? = null

    override fun onDestroy() {
        retryRunnable?.let { retryHandler.removeCallbacks(it) }
        retryRunnable = null
        mActivity = null
    }

    fun retry() {
        // Removing the previous runnable first keeps at most one reload pending.
        retryRunnable?.let { retryHandler.removeCallbacks(it) }
        // The count is raised before the check, so calls 1 to 6 schedule a reload and the seventh
        // stops, giving up to seven requests including the first.
        retryCount++

        if (retryCount > maxRetryCount) {
            LOG.E(TAG, "retry: 已达到最大重试次数(${maxRetryCount})，停止重试")
            onDestroy()
            return
        }
        retryRunnable = Runnable {
            LOG.D(TAG, "retry: 开始执行第${retryCount}次重试")
            // Goes through loadAd, so a cleared mActivity makes this run load nothing.
            loadAd(mActivity, null)
        }
        retryRunnable?.let {
            retryHandler.postDelayed(it, retryDelayMillis)
        }
    }

    /**
     * Delegates to the interface; adPos is a val and this class never changes it.
     */
    override fun setPos(pos: String) {
        super.setPos(pos)
    }

    override fun onAdShow(
        activity: Activity?,
        bundle: Bundle?
    ): Bundle? {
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
        callback = cb
        return null
    }

}

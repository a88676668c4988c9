/*
 * Keeps at most one pre-rendered feed ad waiting for the player and hands it out as the current ad
 * view. tryLoadAd requests one self-render ad through CYAdSDK, renders it with FeedAdRender and
 * parks it in preloadPlayerFeedAdRender. getAdView promotes that render to
 * activePlayerFeedAdRender and at once starts loading the next one. Show, pause, resume, hide and
 * dismiss calls reach only the active render. The isLoadingAd flag and the preload slot together
 * allow one request in flight and one ad waiting.
 */
package com.torbedor.shortplay.ad.pos

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.cy.common.base.constant.Error
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.init.CYAdSDK
import com.cy.common.base.load.FlowLoadParam
import com.cy.common.base.load.IAdLoadListener
import com.cy.common.base.load.LoadMode
import com.torbedor.shortplay.ad.api.AdRequestErrorTechTrace
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.render.FeedAdRender
import com.torbedor.shortplay.ad.render.IAdRenderListener
import com.torbedor.shortplay.ad.render.IFirstAdLoadedListener
import com.torbedor.shortplay.ad.render.IVideoFinishListener
import com.torbedor.shortplay.ad.render.entity.SSPAdEntity
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.LOG

import java.lang.ref.WeakReference

class PlayerFeedAdPos(val activity: Activity?) : IAdPos {
    val TAG = "ad_PlayerFeedAdPos"
    /**
     * Held weakly so this position does not keep the activity alive; tryLoadAd falls back to the
     * top activity of ActivityStack when this one is gone or finishing.
     */
    var activityRef: WeakReference<Activity> = WeakReference(activity)

    // 播放器自己管理后全程只保留当前的一个广告view。不需要列表
    var activePlayerFeedAdRender: FeedAdRender? = null
    /**
     * Filled only by a successful render in onAdFetched; while it is non-null, tryLoadAd returns
     * early and no new request starts.
     */
    var preloadPlayerFeedAdRender: FeedAdRender? = null

    // 加载，刷新控制
    var isLoadingAd: Boolean = false //广告正在加载中

    /**
     * Read when each FeedAdRender is rendered, so replacing it later does not reach a render that
     * is already preloaded.
     */
    var mRenderListener: IAdRenderListener? = null

    var mVideoFinishListener: IVideoFinishListener? = null

    /**
     * 首次加载广告成功回调
     */
    var mFirstAdLoadedListener: IFirstAdLoadedListener? = null

    override fun getAdView(activity: Activity?, param: Bundle?): View? {
        LOG.D(TAG, "getAdView")

        // With nothing preloaded this returns null and starts no load; prepareShowAd is what
        // starts one in that case.
        return if (preloadPlayerFeedAdRender != null) {

            // The preload slot is cleared before loadAd so that tryLoadAd's "already have ad"
            // check passes and the next ad starts loading right away.
            activePlayerFeedAdRender = preloadPlayerFeedAdRender
            preloadPlayerFeedAdRender = null

            // 加载预缓存
            loadAd(false, null)

            activePlayerFeedAdRender?.adView
        } else {
            LOG.D(TAG, "getAdView null")
            null
        }
    }

    /**
     * Both arguments are ignored; every call goes through tryLoadAd's guards.
     */
    override fun loadAd(useCache: Boolean, listener: IAdPos.ILoadAdInterceptListener?) {
        LOG.D(TAG, "loadAd")
        tryLoadAd()
    }

    override fun onAdShow(activity: Activity?, param: Bundle?) {
        LOG.D(TAG, "onAdShow")
        activePlayerFeedAdRender?.onAdShow(activity, param)
    }

    override fun onAdDismiss() {
        activePlayerFeedAdRender?.onDestroy()
    }

    override fun onAdPause() {
        activePlayerFeedAdRender?.onVideoPause()
    }

    override fun onAdResume() {
        activePlayerFeedAdRender?.onVideoResume()
    }

    /**
     * Hiding pauses the video the same way onAdPause does; the render stays active.
     */
    override fun onAdHide() {
        activePlayerFeedAdRender?.onVideoPause()
    }

    /**
     * Clearing both fields after destroying them lets a later tryLoadAd start a fresh load.
     */
    override fun onDestroy() {
        activePlayerFeedAdRender?.onDestroy()
        activePlayerFeedAdRender = null

        preloadPlayerFeedAdRender?.onDestroy()
        preloadPlayerFeedAdRender = null
    }

    override fun transact(param: Bundle?, callback: Callback?): Bundle? {
        return null
    }

    override fun setExtras(param: Bundle?) {
    }

    override fun setBookId(bookId: String?) {

    }

    override fun prepareShowAd(param: Bundle?): Bundle? {
        LOG.D(TAG, "prepareShowAd")
        // 没有预缓存才去加载
        if (preloadPlayerFeedAdRender == null) {
            loadAd(false, null)
        }
        return null
    }

    private fun tryLoadAd() {
        LOG.D(TAG, "tryLoadAd")
        if (preloadPlayerFeedAdRender != null) {
            LOG.D(TAG, "tryLoadAd already have ad")
            return
        }
        if (isLoadingAd) {
            LOG.D(TAG, "tryLoadAd isLoadingAd")
            return
        }
        var ctx: Activity? = activityRef.get()
        // If the stored activity is gone or finishing, the top activity becomes the load context;
        // if that one is also missing or finishing, nothing loads and isLoadingAd stays false.
        if (ctx == null || ctx.isFinishing) {
            ctx = ActivityStack.getInstance().topActivity
        }
        if (ctx != null && !ctx.isFinishing) {
            // Set before the request so a second call made during it returns early; every exit
            // path below resets it.
            isLoadingAd = true

            val param = Bundle()

            val load = CYAdSDK.getSelfRenderLoad()

            // 优先加载到缓存
            val loadParam =
                FlowLoadParam.Builder(LoadMode.LoadToCacheToReturn).setContext(ctx)
                    .setLoadCount(1)
                    .setRequestPos("PAID_PLAYER_FEED").setExposePos("PAID_PLAYER_FEED").setExtraParam(param)
                    .build()

            if (load == null) {
                LOG.E(TAG, "PlayerFeedAd#tryLoadAdReal   load==null")
                isLoadingAd = false
                return
            }
            // The load count is 1, and only list[0] is used from the result.
            load.loadAd(loadParam, object : IAdLoadListener<List<ISelfRenderEntity>> {
                override fun onFail(error: Error) {
                    LOG.E(TAG, "onFail " + error.code + ", " + error.message)
                    // 请求失败技术埋点
                    AdRequestErrorTechTrace(
                        error.code,
                        error.message, "PAID_PLAYER_FEED"
                    ).report()
                    isLoadingAd = false
                }

                override fun onAdFetched(list: List<ISelfRenderEntity>) {
                    try {
                        // An empty list or a null first entry ends the load without a preload; the
                        // finally block still clears the flag, so the next call may retry.
                        if (list.isEmpty() || list[0] == null) {
                            LOG.E(TAG, "onAdFetched 请求到广告但是没内容")
                            return
                        }
                        val adContent = list[0]
                        LOG.I(
                            TAG,
                            "onAdFetched  from " + adContent.adSource + " reqId: " + adContent.scheduleId
                        )
                        // Rendering uses activityRef, not the fallback ctx, so an ad loaded on the
                        // top activity while the original was finishing is dropped here.
                        if (activityRef.get() == null || activityRef.get()!!.isFinishing) {
                            LOG.E(TAG, "Activity 已经销毁，不渲染")
                            return
                        }

                        val sspAdEntity = SSPAdEntity(adContent)
                        val renderInner = FeedAdRender()

                        val view = renderInner.render(
                            activityRef.get(),
                            sspAdEntity,
                            mRenderListener,
                            mVideoFinishListener,
                            null
                        )
                        // A null view means the render failed; the render is destroyed and the
                        // slot stays empty.
                        if (view != null) {
                            LOG.I(TAG, "预渲染完成")
                            preloadPlayerFeedAdRender = renderInner
                            LOG.I(TAG, "render-->" + renderInner.adView)
                            // Fires on every successful preload while a listener is set, not only
                            // on the first.
                            if (mFirstAdLoadedListener != null) {
                                mFirstAdLoadedListener?.onLoadAd()
                            }
                        } else { // 渲染失败了
                            renderInner.onDestroy()
                            LOG.E(TAG, "onAdFetched 请求到广告但是渲染失败")
                        }
                    } finally {
                        // Runs on every way out of onAdFetched, including an exception from
                        // render, so loading is never left blocked.
                        isLoadingAd = false
                    }
                }
            })
        }
    }

}

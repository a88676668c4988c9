/*
 * Wraps a PlayerFeedAdPos for the feed ad slot on the player page and forwards the slot lifecycle
 * calls (show, hide, resume, dismiss, destroy) to it. The constructor connects the ad position's
 * video-finish and click events to the Callback set by transact, sent as "ad_video_finish" and
 * "ad_click" action bundles; the other render events are ignored. PlayerFeedStrategyManager
 * decides through needShowAd whether loadAd prepares an ad and whether getAdView returns one, and
 * onAdShow records each show there. After onDestroy the callback is dropped, so later events are
 * not forwarded.
 */
package com.torbedor.shortplay.ad.manager

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.pos.PlayerFeedAdPos
import com.torbedor.shortplay.ad.render.IAdRenderListener
import com.torbedor.shortplay.ad.render.IVideoFinishListener
import com.torbedor.shortplay.ad.strategy.PlayerFeedStrategyManager
import com.torbedor.utils.LOG

// 播放页信息流广告
class PlayerFeedAdPosManager(
    private val activity: Activity?,
    param: Bundle?
) : IAdPosManager {


    val TAG = "ad_PlayerFeedAdPosManager"

    /**
     * Built from the constructor activity, which may be null; onAdShow and getAdView still pass
     * their own activity on each call.
     */
    val playerFeedAdPos: PlayerFeedAdPos = PlayerFeedAdPos(activity)


    /**
     * The listeners set in init read this field when an event fires, so a callback set later
     * through transact still receives events.
     */
    var callback: Callback? = null

    init {

        // Sends an "ad_video_finish" action when the ad video ends, if a callback is set.
        playerFeedAdPos?.mVideoFinishListener = (object : IVideoFinishListener {
            override fun onVideoFinish() {
                LOG.D(TAG, "onVideoFinish")
                if (callback != null) {
                    val bundle = Bundle()
                    bundle.putString("action", "ad_video_finish")
                    callback?.onReply(bundle)
                }
            }
        })

        // Of the render events, only clicks are forwarded, as an "ad_click" action.
        playerFeedAdPos?.mRenderListener = (object : IAdRenderListener {
            override fun onAdShow(adSource: String?, adSourceId: String?, extra: Bundle?) {

            }

            override fun onAdExpose(adSource: String?, adSourceId: String?, extra: Bundle?) {

            }

            override fun onAdDismissed(adSource: String?, adSourceId: String?, extra: Bundle?) {

            }

            override fun onAdRegister(
                adSource: String?,
                adSourceId: String?,
                extra: Bundle?,
                adView: View?
            ) {

            }

            override fun onAdClick(adSource: String?, adSourceId: String?, extra: Bundle?) {
                LOG.D(TAG, "onAdClick")
                if (callback != null) {
                    val bundle = Bundle()
                    bundle.putString("action", "ad_click")
                    callback?.onReply(bundle)
                }
            }

            override fun onCustomEvent(
                eventType: String?,
                extra: Bundle?,
                vararg any: Any?
            ) {

            }

        })
    }

    /**
     * Each call raises the visible count in the strategy manager, whatever the ad position does
     * with the show.
     */
    override fun onAdShow(activity: Activity?, param: Bundle?): Bundle? {
        LOG.D(TAG, "onAdShow")

        playerFeedAdPos?.onAdShow(activity, param)
        PlayerFeedStrategyManager.updateAdVisibleCount()
        return null
    }

    override fun onAdDismiss(activity: Activity?, param: Bundle?): Bundle? {
        LOG.D(TAG, "onAdDismiss")
        playerFeedAdPos?.onAdDismiss()
        return null
    }

    override fun onAdResume(activity: Activity?, param: Bundle?): Bundle? {
        LOG.D(TAG, "onAdResume")
        playerFeedAdPos?.onAdResume()
        return null
    }

    override fun onAdHide(activity: Activity?, param: Bundle?): Bundle? {
        LOG.D(TAG, "onAdHide")
        playerFeedAdPos?.onAdHide()
        return null
    }

    override fun setPos(pos: String) {
        super.setPos(pos)
    }

    /**
     * Replaces the stored callback; param is only logged.
     */
    override fun transact(param: Bundle?, callback: Callback?): Bundle? {
        LOG.D(TAG, "transact,param=" + param)
        this.callback = callback
        return null
    }

    /**
     * prepareShowAd runs before the rule check, so the position is prepared even when the rule
     * then hides the ad, whereas loadAd prepares only when needShowAd passes. No task info is
     * passed to needShowAd for this slot.
     */
    override fun getAdView(activity: Activity?, param: Bundle?): View? {
        LOG.D(TAG, "getAdView")
        playerFeedAdPos.prepareShowAd(param)
        if (!PlayerFeedStrategyManager.needShowAd(param, null)) {
            //不满足规则，不显示
            return null
        }
        return playerFeedAdPos?.getAdView(activity, param)
    }

    override fun setExtras(extras: Bundle?) {

    }

    /**
     * Dropping the callback stops later video-finish and click events from being forwarded.
     */
    override fun onDestroy() {
        LOG.D(TAG, "onDestroy")
        playerFeedAdPos?.onDestroy()
        callback = null
    }

    /**
     * Prepares only when the strategy allows it; the callback argument is ignored, and transact is
     * the only way to set the callback.
     */
    override fun loadAd(activity: Activity?, param: Bundle?, callback: Callback?): Bundle? {
        LOG.D(TAG, "loadAd")
        if (PlayerFeedStrategyManager.needShowAd(param, null)) {
            playerFeedAdPos.prepareShowAd(param)
        }
        return null
    }

}

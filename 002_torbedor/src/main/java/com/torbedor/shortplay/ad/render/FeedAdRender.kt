/*
 * render builds a black vertical column of title, description, optional video and action text
 * inside the ad's SDK container. It registers the title and button as clickable and stores the
 * entity and render listener. onAdShow and onDestroy reuse those stored fields, so they do nothing
 * before a render. onDestroy reports the dismissal, destroys the SDK ad and detaches the view.
 */
package com.torbedor.shortplay.ad.render

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cy.common.base.creative.reward.IVideoAdListener
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.creative.selfrender.ISelfRenderInteractionListener
import com.torbedor.shortplay.ad.render.entity.SSPAdEntity

/**
 * Lays out a self-render ad for the player feed: title, text, the video (for video ads) and the action button in the
 * SDK's container. Exposure and clicks go to the render listener; the end of the video to the finish listener.
 */
class FeedAdRender {
    /**
     * The container returned by the last render; null before the first render and after onDestroy.
     */
    var adView: View? = null
        private set
    private var entity: SSPAdEntity? = null
    private var renderListener: IAdRenderListener? = null

    fun render(
        activity: Activity?, entity: SSPAdEntity, renderListener: IAdRenderListener?,
        finishListener: IVideoFinishListener?, extra: Any?,
    ): View? {
        // Without an activity nothing is built and no state changes, so a later onAdShow stays
        // silent.
        activity ?: return null
        val ad = entity.ad
        // Stored before layout so onAdShow and onDestroy act on this ad; a second render
        // overwrites them.
        this.entity = entity
        this.renderListener = renderListener
        val column = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.BLACK)
        }
        fun text(value: String?, size: Float) = TextView(activity).apply {
            text = value
            textSize = size
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }
        val title = text(ad.title, 18f)
        column.addView(title)
        column.addView(text(ad.desc, 14f))
        // Only video ads get a video view. With height 0 and weight 1 it fills whatever space the
        // three text rows leave.
        val video = if (ad.isVideoAd) ad.getVideoView(activity) else null
        if (video != null) column.addView(video, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val button = text(ad.creativeText, 16f)
        column.addView(button)
        val container = ad.getSDKViewGroup(activity)
        // The column fills the SDK container, which is what gets registered, reported and
        // returned.
        container.addView(column, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The title and button are the views handed to the SDK as clickable; exposures and clicks
        // reach the render listener with null extras.
        ad.registerViewForInteraction(activity, container, listOf(title, button), null,
            object : ISelfRenderInteractionListener {
                override fun onAdShow(ad: ISelfRenderEntity) {
                    renderListener?.onAdExpose(ad.adSource, ad.codeId, null)
                }

                override fun onAdClick(view: View?, ad: ISelfRenderEntity) {
                    renderListener?.onAdClick(ad.adSource, ad.codeId, null)
                }
            },
            object : IVideoAdListener<ISelfRenderEntity> {
                override fun onVideoAdComplete(ad: ISelfRenderEntity) {
                    finishListener?.onVideoFinish()
                }

                override fun onVideoAdStartPlay(ad: ISelfRenderEntity) {}

                override fun onVideoAdPaused(ad: ISelfRenderEntity) {}

                override fun onVideoAdContinuePlay(ad: ISelfRenderEntity) {}

                // A video error ends the same way as a completed video, so the finish listener
                // also fires when playback fails.
                override fun onVideoError(code: Int, message: String) {
                    finishListener?.onVideoFinish()
                }
            })
        // Sent after registration, with the container as the ad view.
        renderListener?.onAdRegister(ad.adSource, ad.codeId, null, container)
        adView = container
        return container
    }

    /**
     * Reports a show only after render has stored an entity; param is passed through as the extra.
     */
    fun onAdShow(activity: Activity?, param: Bundle?) {
        val ad = entity?.ad ?: return
        renderListener?.onAdShow(ad.adSource, ad.codeId, param)
    }

    /** The SDK's video views play while attached; they have no pause of their own. */
    fun onVideoPause() {}

    fun onVideoResume() {}

    fun onDestroy() {
        // Dismissal is reported first; then the SDK ad is destroyed and the container removed from
        // its parent. Clearing the fields makes a second onDestroy do nothing.
        entity?.ad?.let { renderListener?.onAdDismissed(it.adSource, it.codeId, null) }
        entity?.ad?.onDestroy()
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView = null
        entity = null
    }
}

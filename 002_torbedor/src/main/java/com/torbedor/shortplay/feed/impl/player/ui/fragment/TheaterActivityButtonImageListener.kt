/*
 * Wires the theater activity button from the outcome of its image load. On failure it shows a
 * bundled coins drawable and routes to the welfare web page. On success it opens the material's
 * landing URL. Both paths record a THEATER_ACTIVITY_BUTTON click.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat

import com.qihoo360.replugin.RePlugin
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.imageloader.strategy.OnImageListener
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.operation.api.data.Material

class TheaterActivityButtonImageListener(
    private val fragment: ContentTabFragment,
    private val config: Material,
) : OnImageListener {
    /**
     * The fallback drawable is read from the plugin context's resources.
     */
    override fun onFail(msg: String) {
        val drawable =
            ResourcesCompat.getDrawable(
                RePlugin.getPluginContext().getResources(),
                R.drawable.bg_theater_activity_receive_coins,
                null,
            )
        // If the fragment has no button, these safe calls skip both the image and the click
        // listener.
        fragment.theaterActivityButton?.setImageDrawable(drawable)
        fragment.theaterActivityButton?.setOnClickListener {
            Router.getInstance().startFragment(fragment.getContext(), "/main/web/welfare/", null)
            fragment.trackClick(
                ContentTabFragment.ContentTabFragmentClickEvent.THEATER_ACTIVITY_BUTTON,
                null,
            )
        }
    }

    /**
     * Only the click listener is set here; this method does not apply the drawable to the button
     * itself.
     */
    override fun onSuccess(drawable: Drawable) {
        fragment.theaterActivityButton?.setOnClickListener {
            // Nothing opens when no hoist provider instance exists, but the click is still
            // tracked.
            IHoistProvider.insOrNull()?.jumpToPage(fragment.context, config.landing_url)
            fragment.trackClick(
                ContentTabFragment.ContentTabFragmentClickEvent.THEATER_ACTIVITY_BUTTON,
                null,
            )
        }
    }
}

/*
 * Coil target for the theater activity button that applies the loaded image and the click
 * behavior. On error it falls back to a bundled coins drawable linked to the welfare web page. On
 * success it shows the result and links to the material's landing URL. Clicks are tracked in both
 * cases.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.drawable.Drawable

import androidx.annotation.MainThread
import androidx.core.content.res.ResourcesCompat

import coil.drawable.MovieDrawable
import coil.target.Target

import com.qihoo360.replugin.RePlugin
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.operation.api.data.Material

class TheaterActivityButtonTarget(
    private val fragment: ContentTabFragment,
    private val config: Material,
) : Target {
    /**
     * The error drawable passed in is not shown; the bundled drawable from the plugin context's
     * resources replaces it.
     */
    override fun onError(error: Drawable?) {
        super.onError(error)
        val drawable =
            ResourcesCompat.getDrawable(
                RePlugin.getPluginContext().getResources(),
                R.drawable.bg_theater_activity_receive_coins,
                null,
            )
        fragment.theaterActivityButton?.setImageDrawable(drawable)
        fragment.theaterActivityButton?.setOnClickListener {
            Router.getInstance().startFragment(fragment.getContext(), "/main/web/welfare/", null)
            fragment.trackClick(
                ContentTabFragment.ContentTabFragmentClickEvent.THEATER_ACTIVITY_BUTTON,
                null,
            )
        }
    }

    @MainThread
    override fun onStart(placeholder: Drawable?) {
        // Keeps the default placeholder handling, and nothing button-specific happens at start.
        super.onStart(placeholder)
    }

    override fun onSuccess(result: Drawable) {
        super.onSuccess(result)
        fragment.theaterActivityButton?.setImageDrawable(result)
        (result as? MovieDrawable)?.start()
        fragment.theaterActivityButton?.setOnClickListener {
            IHoistProvider.insOrNull()?.jumpToPage(fragment.context, config.landing_url)
            fragment.trackClick(
                ContentTabFragment.ContentTabFragmentClickEvent.THEATER_ACTIVITY_BUTTON,
                null,
            )
        }
    }
}

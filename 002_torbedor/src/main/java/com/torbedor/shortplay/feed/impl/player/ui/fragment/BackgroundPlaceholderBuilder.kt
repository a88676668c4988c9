/*
 * Sets an image builder's placeholder to a plugin-context background drawable chosen by position
 * from ContentTabFragment's background list.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.qihoo360.replugin.RePlugin
import com.torbedor.app.image.api.IImageBuilder

internal class BackgroundPlaceholderBuilder(
    private val position: Int,
) : Function1<IImageBuilder, Unit> {
    override fun invoke(builder: IImageBuilder) {
        runCatching {
            // Position wraps modulo the list size, e.g. 7 with 3 entries picks index 1; any
            // exception leaves the builder without a placeholder.
            val drawable =
                RePlugin.getPluginContext()
                    .getDrawable(
                        ContentTabFragment.CONTENT_BACKGROUND_LIST[position % ContentTabFragment.CONTENT_BACKGROUND_LIST.size],
                    )
            drawable?.let { builder.placeholder(it) }
        }
    }
}

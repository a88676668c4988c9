package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.widget.ImageView
import com.torbedor.base.loadGifByCoil
import com.torbedor.shortplay.operation.api.data.Material

/** Loads an animated material into the theater activity button; the target sets its click. */
internal fun loadGifTheaterButton(view: ImageView, config: Material, fragment: ContentTabFragment) {
    view.loadGifByCoil(view.context, config.img_uri, TheaterActivityButtonTarget(fragment, config))
}

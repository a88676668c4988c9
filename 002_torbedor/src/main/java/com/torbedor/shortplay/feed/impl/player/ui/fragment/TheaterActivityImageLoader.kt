/*
 * Loads the material's image URI into the theater button view, passing the bundled coins drawable
 * as its resource argument. TheaterActivityButtonImageListener then sets the click handling from
 * the outcome.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.widget.ImageView

import com.torbedor.imageloader.ZYImageLoader
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.operation.api.data.Material

internal fun loadImageTheaterButton(view: ImageView, config: Material, fragment: ContentTabFragment) {
    ZYImageLoader.loadImage(
        view,
        config.img_uri,
        R.drawable.bg_theater_activity_receive_coins,
        listener = TheaterActivityButtonImageListener(fragment, config),
    )
}

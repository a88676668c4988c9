package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.torbedor.app.image.api.loadImage
import com.torbedor.shortplay.feed.impl.player.bean.content.CusChannelItemModel
import com.torbedor.shortplay.feed.impl.player.ui.content.CusContentUIStyle

/** Tabs over channel [ch]'s background: white titles for a "light" channel, dark ones otherwise. */
internal fun ContentTabFragment.applyChannelStyle(style: CusContentUIStyle, ch: CusChannelItemModel) {
    style.lightMode = ch.uiStyle == "light"
}

/**
 * What follows loading page [position]'s background: where the channel has none or it fails, the
 * bundled background of that position (see [BackgroundPlaceholderBuilder]) is shown.
 */
internal fun onPageImageLoaded(position: Int): (ImageView, Drawable?) -> Unit = { view, drawable ->
    if (drawable == null) view.loadImage(null, builder = BackgroundPlaceholderBuilder(position))
}

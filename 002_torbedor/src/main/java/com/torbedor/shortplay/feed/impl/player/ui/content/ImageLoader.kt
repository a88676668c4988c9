/*
 * Loads a cover URL into the view through the image library's loadImage, with the default cover
 * drawable as placeholder.
 */
package com.torbedor.shortplay.feed.impl.player.ui.content

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.torbedor.app.contentstore.view.contentview.IContentImageLoader
import com.torbedor.app.image.api.loadImage
import com.torbedor.shortplay.feed.impl.R

/** Loads the theater's play covers, over the default cover. */
class ImageLoader : IContentImageLoader {
    override fun loadCover(view: ImageView, url: String?) {
        view.loadImage(url) {
            // The placeholder is set only when the drawable resolves; otherwise loadImage runs
            // without one.
            ContextCompat.getDrawable(view.context, R.drawable.cp_default_cover)?.let { placeholder(it) }
        }
    }
}

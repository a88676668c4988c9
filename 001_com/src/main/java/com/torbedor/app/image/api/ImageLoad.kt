/*
 * Adds an ImageView extension that loads a URL through Glide, with options set on a private
 * builder. loadImage applies the builder and resizes the view's layout params when both sizes are
 * positive. A blank url then shows the placeholder at once and calls back with null. Any other url
 * starts a Glide request with the placeholder, an override size and a listener that passes the
 * outcome to the callback.
 */
package com.torbedor.app.image.api

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Options of one image load. */
interface IImageBuilder {
    fun placeholder(drawable: Drawable)

    fun size(width: Int, height: Int)
}

private class ImageBuilder : IImageBuilder {
    var placeholder: Drawable? = null
    /**
     * 0 means unset; width and height take effect only as a pair above 0.
     */
    var width = 0
    var height = 0

    override fun placeholder(drawable: Drawable) {
        placeholder = drawable
    }

    override fun size(width: Int, height: Int) {
        this.width = width
        this.height = height
    }
}

/**
 * Loads [url] into this view with the options set by [builder]; [onLoadComplete] gets the view and
 * the image, or null when there is no url or the load failed (after the view has shown the failure).
 */
fun ImageView.loadImage(
    url: String?,
    onLoadComplete: ((ImageView, Drawable?) -> Unit)? = null,
    builder: IImageBuilder.() -> Unit = {},
) {
    val options = ImageBuilder().apply(builder)
    // For example, size(200, 0) leaves both the layout params and the request size untouched.
    if (options.width > 0 && options.height > 0) {
        layoutParams?.let {
            it.width = options.width
            it.height = options.height
            // Assigning the params back makes the view lay itself out again with the new size.
            layoutParams = it
        }
    }
    if (url.isNullOrBlank()) {
        options.placeholder?.let { setImageDrawable(it) }
        onLoadComplete?.invoke(this, null)
        return
    }
    var request = Glide.with(this).load(url)
    options.placeholder?.let { request = request.placeholder(it) }
    if (options.width > 0 && options.height > 0) request = request.override(options.width, options.height)
    request.listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            // Returning false leaves the error display to Glide; the callback is posted to the
            // view so it runs afterwards.
            onLoadComplete?.let { post { it(this@loadImage, null) } }
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            onLoadComplete?.invoke(this@loadImage, resource)
            return false
        }
    }).into(this)
}

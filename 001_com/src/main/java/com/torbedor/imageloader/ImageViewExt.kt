/*
 * Builds one Glide request for the view, applies options only when they are given, and attaches a
 * listener only when a callback is given. It then starts the load into the view itself.
 */
package com.torbedor.imageloader

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.torbedor.imageloader.strategy.OnImageListener

/** Loads [url] into this view with Glide, telling [onLoadComplete] how it ended. */
fun ImageView.loadImage(url: String?, options: RequestOptions? = null, onLoadComplete: OnImageListener? = null) {
    // Glide.with(this) ties the request to the lifecycle of the view's host, so the load pauses or
    // clears along with it.
    var request = Glide.with(this).load(url)
    if (options != null) request = request.apply(options)
    if (onLoadComplete != null) {
        request = request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                // A fixed message stands in when Glide supplies no exception or one without a
                // message.
                onLoadComplete.onFail(e?.message ?: "load failed")
                // Returning false lets Glide go on to set the image or the error drawable on the
                // view; the callback only observes.
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                onLoadComplete.onSuccess(resource)
                return false
            }
        })
    }
    request.into(this)
}

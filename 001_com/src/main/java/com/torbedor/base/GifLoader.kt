package com.torbedor.base

import android.content.Context
import android.os.Build
import android.widget.ImageView
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import coil.target.Target

private var gifLoader: ImageLoader? = null

private fun gifLoader(context: Context): ImageLoader =
    gifLoader ?: ImageLoader.Builder(context.applicationContext)
        .components {
            if (Build.VERSION.SDK_INT >= 28) add(ImageDecoderDecoder.Factory()) else add(GifDecoder.Factory())
        }
        .build()
        .also { gifLoader = it }

/** Loads a (possibly animated) image with Coil into [target]; without a target it only warms the cache. */
fun loadGifByCoil(context: Context?, url: String?, target: Target? = null) {
    val ctx = context ?: return
    val request = ImageRequest.Builder(ctx).data(url).apply { target?.let { target(it) } }.build()
    gifLoader(ctx).enqueue(request)
}

/** Loads a (possibly animated) image into [target], or into this view without one. */
fun ImageView.loadGifByCoil(context: Context, url: String?, target: Target?) {
    val request = ImageRequest.Builder(context).data(url)
        .apply { if (target != null) target(target) else target(this@loadGifByCoil) }
        .build()
    gifLoader(context).enqueue(request)
}

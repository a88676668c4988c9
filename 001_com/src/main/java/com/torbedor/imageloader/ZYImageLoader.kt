/*
 * Wraps Coil's image loader. Every public call builds its request through the private request(),
 * which turns off hardware bitmaps and maps an optional config onto the memory and disk cache
 * policies. The request is then enqueued on the context's shared imageLoader, and the loads run
 * asynchronously, reporting through target callbacks.
 */
package com.torbedor.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.torbedor.imageloader.config.RequestOptionsConfig
import com.torbedor.imageloader.strategy.OnBitmapListener
import com.torbedor.imageloader.strategy.OnImageListener

/** The app's image loader over Coil. Results arrive on the main thread. */
object ZYImageLoader {

    private fun request(context: Context, url: String?, config: RequestOptionsConfig?): ImageRequest.Builder {
        // allowHardware(false) keeps results in software bitmaps, whose pixels can be read and
        // drawn onto a software Canvas, as toBitmap does.
        val builder = ImageRequest.Builder(context).data(url).allowHardware(false)
        // Without a config, Coil's own cache policies apply; with one, each cache is switched on
        // or off by its flag.
        if (config != null) {
            builder.memoryCachePolicy(if (config.memoryCache) CachePolicy.ENABLED else CachePolicy.DISABLED)
            builder.diskCachePolicy(if (config.diskCache) CachePolicy.ENABLED else CachePolicy.DISABLED)
        }
        return builder
    }

    /** Loads [url] into the caches only. */
    @JvmStatic
    @JvmOverloads
    fun preloadImage(context: Context?, url: String?, config: RequestOptionsConfig? = null) {
        // A null context or an empty url returns silently. With no target, the result only fills
        // the caches.
        val ctx = context ?: return
        if (url.isNullOrEmpty()) return
        ctx.imageLoader.enqueue(request(ctx, url, config).build())
    }

    /** Loads [url] as a bitmap and hands it to [listener]. */
    @JvmStatic
    @JvmOverloads
    fun getBitmapAsync(context: Context?, url: String?, listener: OnBitmapListener?, config: RequestOptionsConfig? = null) {
        val ctx = context ?: return
        // An empty url fails at once, before any request is made; a null context returns without
        // telling the listener.
        if (url.isNullOrEmpty()) {
            listener?.onFail("empty url")
            return
        }
        // onSuccess may pass a null bitmap when the drawable is neither a BitmapDrawable nor
        // intrinsically sized.
        val req = request(ctx, url, config).target(
            onSuccess = { listener?.onSuccess(it.toBitmap()) },
            onError = { listener?.onFail("load failed: $url") },
        ).build()
        ctx.imageLoader.enqueue(req)
    }

    /** Loads [url] into [view], showing [placeholder] meanwhile and on failure. */
    @JvmStatic
    @JvmOverloads
    fun loadImage(view: ImageView, url: String?, placeholder: Int = 0, listener: OnImageListener? = null) {
        val builder = request(view.context, url, null)
        // A placeholder of 0 means none; otherwise the same resource also stands in on error.
        if (placeholder != 0) builder.placeholder(placeholder).error(placeholder)
        // With no placeholder, onStart and onError receive null drawables, and the view keeps
        // whatever it showed before.
        builder.target(
            onStart = { it?.let(view::setImageDrawable) },
            onSuccess = {
                view.setImageDrawable(it)
                listener?.onSuccess(it)
            },
            onError = {
                it?.let(view::setImageDrawable)
                listener?.onFail("load failed: $url")
            },
        )
        view.context.imageLoader.enqueue(builder.build())
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * into a new ARGB_8888 bitmap, so a 48x48 vector yields a 48x48 bitmap.
     */
    private fun Drawable.toBitmap(): Bitmap? {
        if (this is BitmapDrawable) return bitmap
        // Drawables without an intrinsic size report -1 and so produce null instead of a bitmap.
        val w = intrinsicWidth.takeIf { it > 0 } ?: return null
        val h = intrinsicHeight.takeIf { it > 0 } ?: return null
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bmp)
        setBounds(0, 0, w, h)
        draw(canvas)
        return bmp
    }
}

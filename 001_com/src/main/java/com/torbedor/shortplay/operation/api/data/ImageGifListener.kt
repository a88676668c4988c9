/*
 * A coil Target that shows the loaded drawable in the given view, starts it when it is animated,
 * and then tells the optional listener.
 */
package com.torbedor.shortplay.operation.api.data

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.target.Target
import com.torbedor.imageloader.strategy.OnImageListener

/** Puts a loaded (animated) image into [imageView], starts it, and tells [listener]. */
class ImageGifListener(private val imageView: ImageView, private val listener: OnImageListener?) : Target {
    override fun onSuccess(result: Drawable) {
        imageView.setImageDrawable(result)
        (result as? Animatable)?.start()
        listener?.onSuccess(result)
    }

    override fun onError(error: Drawable?) {
        // The view is left as it was; the listener gets only this fixed message.
        listener?.onFail("gif load failed")
    }
}

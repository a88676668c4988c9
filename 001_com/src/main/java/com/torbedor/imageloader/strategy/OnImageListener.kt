package com.torbedor.imageloader.strategy

import android.graphics.drawable.Drawable

/** Told how an image load ended. */
interface OnImageListener {
    fun onSuccess(drawable: Drawable)

    fun onFail(msg: String)
}

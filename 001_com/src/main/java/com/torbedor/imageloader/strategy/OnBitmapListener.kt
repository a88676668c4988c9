package com.torbedor.imageloader.strategy

import android.graphics.Bitmap

/** Told how a bitmap load ended. */
interface OnBitmapListener {
    fun onSuccess(bitmap: Bitmap?)

    fun onFail(msg: String?)
}

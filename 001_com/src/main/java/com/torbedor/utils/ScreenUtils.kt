package com.torbedor.utils

import android.content.Context

object ScreenUtils {
    /** The screen height in pixels; the app's own when [ctx] is null. */
    @JvmStatic
    fun getScreenHeight(ctx: Context?): Int =
        (ctx ?: ContextUtils.getContext()!!).resources.displayMetrics.heightPixels
}

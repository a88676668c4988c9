package com.torbedor.utils

import android.content.Context
import android.net.ConnectivityManager

/** Small device helpers. */
object Util {
    /** True when the device has a connected network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetWorkAvailable(context: Context?): Boolean {
        val cm = (context ?: ContextUtils.getContext())
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** [dp] in pixels of the screen, rounded. */
    @JvmStatic
    fun dipToPixel2(dp: Int): Int {
        val density = ContextUtils.getContext()?.resources?.displayMetrics?.density ?: 1f
        return (dp * density + 0.5f).toInt()
    }

    /** The status bar's height in pixels, 0 where the system names none. */
    @JvmStatic
    fun getStatusBarHeight(): Int {
        val res = ContextUtils.getContext()?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}

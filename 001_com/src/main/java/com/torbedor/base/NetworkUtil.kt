package com.torbedor.base

import android.content.Context
import com.torbedor.utils.Util

/** Whether the device is online. */
object NetworkUtil {
    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = Util.isNetWorkAvailable(context)
}

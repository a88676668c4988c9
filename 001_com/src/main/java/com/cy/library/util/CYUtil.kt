package com.cy.library.util

import android.content.Context
import android.os.Looper

object CYUtil {
    fun isUIThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** The number in [s], or 0 when it is not an integer. */
    fun parseInteger(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0

    fun isLong(s: String?): Boolean = s?.toLongOrNull() != null

    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

package com.torbedor.utils

import android.view.Gravity
import android.widget.Toast

/** Toasts from anywhere, shown on the main thread with the application context. */
object ToastUtil {
    @JvmStatic
    fun showShort(msg: String?) = show(msg, false)

    @JvmStatic
    fun centerShow(msg: String?) = show(msg, true)

    private fun show(msg: String?, center: Boolean) {
        if (msg.isNullOrEmpty()) return
        val ctx = ContextUtils.getContext() ?: return
        HandlerUtil.runOnUiThread {
            val toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT)
            if (center) toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}

package com.torbedor.utils

import android.view.Gravity
import android.widget.Toast

/** Toasts from anywhere, shown on the main thread with the application context. */
object ToastUtil {
    @JvmStatic
    fun showShort(msg: String?) = show(msg, false)

    @JvmStatic
    fun centerShow(msg: String?) = show(msg, true)

    /** A centred toast taken down after [durationMs] ms (at most the short toast's time). */
    @JvmStatic
    fun centerShow(msg: String?, durationMs: Long) = show(msg, true, durationMs)

    private fun show(msg: String?, center: Boolean, durationMs: Long = 0) {
        if (msg.isNullOrEmpty()) return
        val ctx = ContextUtils.getContext() ?: return
        HandlerUtil.runOnUiThread {
            val toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT)
            if (center) toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            if (durationMs > 0) HandlerUtil.postDelay(durationMs) { toast.cancel() }
        }
    }
}

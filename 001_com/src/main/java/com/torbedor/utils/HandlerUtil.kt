/*
 * Sends runnables to one lazily created Handler on the main looper.
 */
package com.torbedor.utils

import android.os.Handler
import android.os.Looper

/** Runs work on the main thread. */
object HandlerUtil {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getCurrHandler(): Handler = handler

    @JvmStatic
    fun postDelay(delayMillis: Long, r: Runnable) {
        handler.postDelayed(r, delayMillis)
    }

    fun postDelay(delayMillis: Int, r: Runnable) = postDelay(delayMillis.toLong(), r)

    @JvmStatic
    fun runOnUiThread(r: Runnable) {
        // On the main thread the work runs at once, before this call returns; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else handler.post(r)
    }
}

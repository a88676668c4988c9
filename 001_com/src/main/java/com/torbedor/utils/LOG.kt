/*
 * Thin wrappers over android.util.Log. A null message is logged as the text "null" rather than
 * passed on as null.
 */
package com.torbedor.utils

import android.util.Log

/** The app's log, over android.util.Log. */
object LOG {
    @JvmStatic
    fun D(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun I(tag: String?, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun W(tag: String?, msg: String?) {
        Log.w(tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun E(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg.toString(), tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, tr: Throwable? = null) = E(tag, msg, tr)

    /** Logs [tr] with its stack trace. */
    @JvmStatic
    fun e(tr: Throwable?) = E("LOG", tr?.toString(), tr)
}

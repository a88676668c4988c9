package com.cy.library.logger

import android.util.Log

/** The ad SDK's log, over android.util.Log. */
class ADLog {
    companion object {
        @JvmStatic
        fun i(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        @JvmStatic
        fun d(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        @JvmStatic
        fun w(tag: String, msg: String) {
            Log.w(tag, msg)
        }

        @JvmStatic
        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        /** The message itself, or "" for null. */
        fun getStackTraceString(msg: String?): String = msg ?: ""
    }
}

package com.cy.library.util

import android.os.Handler
import android.os.Looper

/** Work for the main thread. */
object UIHandler {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs [block] once the main thread has nothing else to do. */
    fun idleHandler(block: () -> Unit) {
        handler.post {
            Looper.myQueue().addIdleHandler {
                block()
                false
            }
        }
    }
}

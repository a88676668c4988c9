/*
 * Runs delayed work on one daemon thread named cy-io, so the scheduled blocks run one at a time.
 */
package com.cy.common.base.util

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** A background thread for SDK work. */
object IOThreadPool {
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "cy-io").apply { isDaemon = true } }

    fun postDelay(block: () -> Unit, delayMillis: Long) {
        executor.schedule(block, delayMillis, TimeUnit.MILLISECONDS)
    }
}

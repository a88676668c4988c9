package com.torbedor.base.bean

import android.os.SystemClock

/** Taps closer together than this (ms) after an accepted one are dropped. */
const val QUICK_CLICK_INTERVAL = 500L

@Volatile
private var lastClickAt = 0L

/** Runs [block] unless a tap was accepted less than [QUICK_CLICK_INTERVAL] ms ago; null when dropped. */
fun quickClickIntercept(block: () -> Unit): Any? {
    val now = SystemClock.elapsedRealtime()
    if (lastClickAt != 0L && now - lastClickAt in 0 until QUICK_CLICK_INTERVAL) return null
    lastClickAt = now
    return block()
}

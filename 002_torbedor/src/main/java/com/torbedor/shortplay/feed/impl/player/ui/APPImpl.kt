package com.torbedor.shortplay.feed.impl.player.ui

/** Player state kept for the app's process. */
object APPImpl {
    /** How many videos were shown so far. */
    @JvmStatic
    var showVideoCount: Int = 0

    /** Whether a campaign (tou-fang) play is open. */
    @JvmStatic
    var inTouFangMode: Boolean = false

    fun clearInTouFangMode() {
        inTouFangMode = false
    }
}

package com.torbedor.shortplay.feed.impl.player.player.controller

import com.torbedor.shortplay.feed.api.bean.VideoWindowType
import java.util.concurrent.CopyOnWriteArraySet

/** The windows showing over the players; while any shows, the players are not resumed. */
object VideoPlayWindows {
    private val showing = CopyOnWriteArraySet<VideoWindowType>()

    fun addShowingWindow(type: VideoWindowType) {
        showing.add(type)
    }

    fun removeShowingWindow(type: VideoWindowType) {
        showing.remove(type)
    }

    fun removeAll() {
        showing.clear()
    }

    fun hasShowingWindow(): Boolean = showing.isNotEmpty()
}

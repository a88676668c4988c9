package com.torbedor.shortplay.feed.impl.player.bean

/** Where the user stopped in a play: episode [episode_id], the [order]-th. */
data class PlayRecordBean(
    var play_id: Int = 0,
    var episode_id: Int = 0,
    var name: String? = null,
    var order: Int = 0,
)

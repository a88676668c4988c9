package com.torbedor.shortplay.feed.impl.player.data

import com.torbedor.app.vod.scene.data.model.VideoModel

/** A page request of a player list: started, answered with [data], or failed; [time] is its duration in ms. */
sealed class RequestEvent {
    data class Loading(val msg: String) : RequestEvent()

    data class Success(val isRefresh: Boolean, val noMore: Boolean, val data: List<VideoModel>, val time: Long) : RequestEvent()

    data class Error(val isRefresh: Boolean, val code: Int, val msg: String, val e: Exception?, val time: Long) : RequestEvent()
}

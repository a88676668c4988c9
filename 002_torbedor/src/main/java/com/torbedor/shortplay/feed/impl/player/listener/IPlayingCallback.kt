package com.torbedor.shortplay.feed.impl.player.listener

import com.torbedor.app.vod.scene.data.model.VideoModel

/** What a player page hears of its player, per item: start, progress, pause, stop, end, first frame, bind, errors. */
interface IPlayingCallback {
    fun onStartPlay(item: VideoModel?, progress: Long, duration: Long)
    fun onProgress(item: VideoModel?, progress: Long)
    fun onPausePlay(item: VideoModel?, progress: Long)
    fun onStopPlay(item: VideoModel?, progress: Long)
    fun onCompletion(item: VideoModel?, progress: Long)
    fun onFirstFramePrepare(item: VideoModel?)
    fun onViewItemBind(item: VideoModel?)
    fun onError(type: Int, msg: String, errCode: Int)
}

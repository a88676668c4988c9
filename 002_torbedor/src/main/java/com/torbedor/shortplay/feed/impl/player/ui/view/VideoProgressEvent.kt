package com.torbedor.shortplay.feed.impl.player.ui.view

/**
 * 视频进度事件
 *
 * @param position 当前播放位置，单位：毫秒
 * @param duration 总时长，单位：毫秒
 */
data class VideoProgressEvent(
    val position: Long,
    val duration: Long
)

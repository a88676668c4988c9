package com.torbedor.shortplay.feed.impl.player.ui.view

/**
 * 视频事件数据类
 *
 * @property type 事件类型
 * @property code 错误码（仅错误事件有）
 * @property message 事件消息或错误描述
 * @property clickEvent 点击事件详情（仅点击事件有）
 * @property progressEvent 进度事件详情（仅进度事件有）
 * @property playbackState 回调事件类型（仅状态变化事件有）
 */
data class VideoEvent(
    val type: VideoEventType,
    val code: Int,
    val message: String,
    val clickEvent: VideoClickEvent? = null,
    val progressEvent: VideoProgressEvent? = null,
    val playbackState: VideoPlaybackState? = null
)

package com.torbedor.shortplay.feed.impl.player.ui.dialog.adapter

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.ui.view.VideoClickEvent
import com.torbedor.shortplay.feed.impl.player.ui.view.VideoPlaybackState
import com.torbedor.shortplay.feed.impl.player.ui.view.VideoProgressEvent

/**
 * 视频卡片事件监听接口
 */
interface VideoCardEventListener {

    /**
     * 视频状态变化事件
     */
    fun onVideoStateChange(originalPosition: Int, state: VideoPlaybackState, videoModel: ExternalVideoModel?) {}

    /**
     * 视频播放进度更新事件
     */
    fun onVideoProgress(originalPosition: Int, progress: VideoProgressEvent, videoModel: ExternalVideoModel?) {}

    /**
     * 用户交互事件（点击、手势等）
     */
    fun onVideoCardClick(originalPosition: Int, clickEvent: VideoClickEvent, videoModel: ExternalVideoModel?) {}

    /**
     * 视频错误事件
     */
    fun onVideoError(originalPosition: Int, errorCode: Int, errorMessage: String, videoModel: ExternalVideoModel?) {}
}

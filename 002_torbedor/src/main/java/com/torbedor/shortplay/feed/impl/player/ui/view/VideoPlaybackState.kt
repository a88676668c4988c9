package com.torbedor.shortplay.feed.impl.player.ui.view

/**
 * 回调事件类型
 */
enum class VideoPlaybackState {
    /** 已开始播放 */
    STARTED,
    /** 已暂停 */
    PAUSED,
    /** 已停止 */
    STOPPED,
    /** 播放完成 */
    COMPLETED,
    /** 播放错误 */
    ERROR
}

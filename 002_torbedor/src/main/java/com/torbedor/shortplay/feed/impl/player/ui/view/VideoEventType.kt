package com.torbedor.shortplay.feed.impl.player.ui.view

/**
 * 视频事件类型
 */
enum class VideoEventType {
    /** 错误事件 */
    ERROR,
    /** 点击事件 */
    CLICK,
    /** 进度事件 */
    PROGRESS,
    /** 回调事件 */
    STATE_CHANGE
}

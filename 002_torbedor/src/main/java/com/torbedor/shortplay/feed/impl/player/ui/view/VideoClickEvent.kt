package com.torbedor.shortplay.feed.impl.player.ui.view

/**
 * 视频点击事件
 */
sealed class VideoClickEvent {
    /** 视频区域点击 */
    object VideoClick : VideoClickEvent()
    /** Cover 区域点击 */
    object CoverClick : VideoClickEvent()
    /** 全屏播放指示器点击 */
    object PlayIndicatorClick : VideoClickEvent()
    /** 重试按钮点击 */
    object RetryClick : VideoClickEvent()
    /** 哪里可以看按钮点击 */
    object GoWatchClick : VideoClickEvent()
    /** 小剧标题点击 */
    object TitleClick : VideoClickEvent()
}

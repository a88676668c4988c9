/*
 * Publishes a video to the content tab's showFloatView on the main dispatcher, so callers on any
 * coroutine context can set it.
 */
package com.torbedor.shortplay.feed.impl.player.ui.vm

import com.torbedor.app.vod.scene.data.model.VideoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将需要展示悬浮窗的视频设置到 showFloatView
 */
internal suspend fun ContentTabViewModel.updateShowFloatView(video: VideoModel) {
    withContext(Dispatchers.Main) {
        showFloatView.value = video
    }
}

/*
 * Supplies the player's VideoView as this block's view and sets its display mode from the video's
 * shape. When a playback controller binds, a playback listener is attached. It forwards every
 * event under "play_back_event", and on codes 2004 and 3004 it reads the real width and height
 * from the Volc engine to decide whether the video is landscape. The display mode is recomputed
 * from two flags, landscape and immersive, whenever either changes, but only while a VideoModel is
 * present in the shared data. The first-frame flag is cleared when the view reports detachment, so
 * the next 3004 event is handled again.
 */
package com.torbedor.shortplay.feed.impl.player.block

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.VolcPlayer
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.VideoViewListenerLF

class VideoViewBlock(val videoView: VideoView) : VideoViewListenerLF() {
    private var isLandscapeVideo = false // 是否为横屏视频
    private var isImmersiveMode = false // 是否为沉浸式模式

    /**
     * Added in the bind callback and removed in the unbind callback, so events arrive only while a
     * controller is bound.
     */
    private val playbackListener =
        Dispatcher.EventListener { event: Event ->
            putData("play_back_event", event)
            when (event.code()) {
                2004 -> {
                    // 获取真实的视频尺寸并重新计算显示模式
                    updateVideoDimensionsFromPlayer(event)
                }

                3004 -> {
                    // Only the first 3004 event after each attachment reports tracking and
                    // measures the video; later ones are dropped until the detach observer clears
                    // the flag.
                    if (isFirstFrameReport) {
                        return@EventListener
                    }
                    isFirstFrameReport = true
                    trackFirstFrame()
                    // 获取真实的视频尺寸并重新计算显示模式
                    updateVideoDimensionsFromPlayer(event)
                }
            }
        }
    /**
     * Shared by the listener, onResume and the detach observer; it is true once a first frame has
     * been seen since the last detach.
     */
    var isFirstFrameReport = false

    private fun trackFirstFrame() {
        // Posts nothing before a first frame. Because onResume also calls this, each resume after
        // the first frame posts the tracking event again.
        if (!isFirstFrameReport) {
            return
        }
        putData("on_track_event", "track_first_frame")
    }

    /**
     * 从播放器实时获取视频尺寸并更新显示模式
     */
    private fun updateVideoDimensionsFromPlayer(event: Event) {
        try {
            val player = event.owner(Player::class.java)

            // Only a VolcPlayer adapter with a non-null engine yields dimensions; any other
            // adapter leaves the current mode unchanged.
            when (val adapter = player.getPlayerAdapter()) {
                is VolcPlayer -> {
                    val ttVideoEngine = adapter.getTTVideoEngine()
                    if (ttVideoEngine != null) {
                        val videoWidth = ttVideoEngine.getVideoWidth()
                        val videoHeight = ttVideoEngine.getVideoHeight()
                        Log.d(
                            "VideoViewBlock",
                            "从播放器获取视频尺寸: ${videoWidth}x${videoHeight}"
                        )
                        // Zero sizes are skipped. Example: 1920x1080 sets landscape and 720x1280
                        // clears it; a square video counts as not landscape.
                        if (videoWidth > 0 && videoHeight > 0) {
                            // 重新计算视频方向和显示模式
                            isLandscapeVideo = videoWidth > videoHeight
                            updateVideoDisplayMode()

                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("VideoViewBlock", "获取视频尺寸失败: ${e.message}")
        }
    }

    /**
     * 根据视频方向更新显示模式
     */
    private fun updateVideoDisplayMode() {
        val videoModel = getData(VideoModel::class.java)
        // With no VideoModel in the shared data, no mode is applied, even after a size or
        // immersive change.
        videoModel ?: return

        // Only a landscape video outside immersive mode gets mode 3; portrait, square and
        // immersive cases all get mode 4.
        if (isLandscapeVideo && !isImmersiveMode) {
            // 横屏剧非沉浸式模式支持ASPECT_FIT
            videoView.setDisplayMode(3)
            Log.d("VideoViewBlock", "设置横屏剧非沉浸式模式: ASPECT_FIT")
        } else {
            videoView.setDisplayMode(4)
            Log.d("VideoViewBlock", "设置非横屏剧模式: ASPECT_FILL")
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        return videoView
    }

    override fun onResume() {
        super.onResume()
        Log.e("devtrace", "VIDEO_RENDERING_START==onResume==" + isFirstFrameReport)
        trackFirstFrame()
    }

    override fun onVideoViewBindController(controller: PlaybackController?) {
        putData("video_view_bind", true)
        controller?.addPlaybackListener(playbackListener)
    }

    override fun onVideoViewUnbindController(controller: PlaybackController?) {
        putData("video_view_bind", false)
        controller?.removePlaybackListener(playbackListener)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        putData(videoView)
        putData(this)
        // Registers this block for the bind and unbind callbacks, which attach and remove the
        // playback listener.
        videoView.addVideoViewListener(this)
        // 监听生命周期
        getObservable("is_attach_from_window", Boolean::class.java).subscribe {
            if (it == false) {
                isFirstFrameReport = false
            }
        }
        // Each immersive toggle reapplies the mode using the last measured orientation, which
        // stays false until a size has been read.
        getObservable("immerse_state_change", Boolean::class.java).subscribe {
            isImmersiveMode = it
            // 沉浸式状态改变时重新计算显示模式
            updateVideoDisplayMode()
        }
    }
}

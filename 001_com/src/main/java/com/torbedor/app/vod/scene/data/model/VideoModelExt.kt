package com.torbedor.app.vod.scene.data.model

import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.source.Track
import com.torbedor.base.bean.ExternalVideoModel

/** Key of the media source extra holding the [VideoModel] it was made from. */
const val EXTRA_VIDEO_MODEL = "extra_video_model"

/** The player kit's source for this video: one URL track with its size and duration; [h265] is kept as an extra. */
fun VideoModel.toMediaSource(h265: Boolean): MediaSource =
    MediaSource(vid, MediaSource.SOURCE_TYPE_URL).also { source ->
        source.tracks = listOf(Track().apply {
            url = (this@toMediaSource as? ExternalVideoModel)?.url
            videoWidth = this@toMediaSource.videoWidth
            videoHeight = this@toMediaSource.videoHeight
            duration = this@toMediaSource.duration
        })
        source.coverUrl = coverUrl
        source.putExtra(EXTRA_VIDEO_MODEL, this)
        source.putExtra("h265", h265)
    }

/** Whether the user keeps this video's play in the collection. */
@get:JvmName("isCollectedValue")
val VideoModel.isCollected: Boolean
    get() = collect?.status == true

fun VideoModel.isCollected(): Boolean = isCollected

/** Whether the user liked this video (extra "is_liked"). */
fun VideoModel.isLiked(): Boolean = extra["is_liked"] == true

/** Whether the user follows this video's author (extra "is_followed"). */
fun VideoModel.isFollowed(): Boolean = extra["is_followed"] == true

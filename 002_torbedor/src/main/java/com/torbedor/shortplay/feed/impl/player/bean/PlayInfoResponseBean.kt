package com.torbedor.shortplay.feed.impl.player.bean

import com.google.gson.annotations.SerializedName
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel

/** A recommended play with its first episodes, as H.264 and as H.265 sources. */
data class PlayInfoResponseBean(
    var id: Int = 0,
    var name: String? = null,
    var cover: String? = null,
    @SerializedName("current_count") var currentCount: Int = 0,
    var videos: List<ExternalVideoModel>? = null,
    @SerializedName("videos_h265") var videosH265: List<ExternalVideoModel>? = null,
) {
    /** The H.265 sources when the device decodes them in hardware and the server has them, else H.264. */
    fun getVideoListData(h265: Boolean): List<VideoModel>? =
        if (h265 && !videosH265.isNullOrEmpty()) videosH265 else videos
}

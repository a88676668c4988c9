package com.torbedor.app.vod.scene.data.model

/** A video of a play (collection). */
open class VideoModel {
    var collectionInfo: CollectionInfo? = null
}

/** The play a video belongs to and the video's episode number in it. */
data class CollectionInfo(var playId: String? = null, var order: Int? = null)

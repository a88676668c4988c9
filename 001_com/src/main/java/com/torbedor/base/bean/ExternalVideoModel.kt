package com.torbedor.base.bean

import com.torbedor.app.vod.scene.data.model.VideoModel

/** A video as played outside the feed, with how far it was watched (seconds). */
open class ExternalVideoModel : VideoModel() {
    var watchProgress: Long = 0
}

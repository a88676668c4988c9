package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import androidx.lifecycle.LiveData
import com.torbedor.base.bean.VideoUrl

/** The episodes of one play as a pager shows them, with ads or other items put in between. */
interface EpisodeDataSource<T> {
    val vodDataSource: LiveData<out List<T>>

    /** Puts [item] at [position] of the list; false when the list has no such place. */
    fun insertVodItem(position: Int, item: T): Boolean

    /** A fresh play address for one of the episodes. */
    fun setItemUrl(videoUrl: VideoUrl?)

    /** Asks for episodes [start]..[end] of play [playId]. */
    fun onLoadMore(playId: String, start: Int, end: Int)
}

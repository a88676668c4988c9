package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torbedor.base.bean.VideoUrl

/** The episodes of one play as the player pages through them. */
interface EpisodeDataSource<T> {
    /** The items of the list, ads included. */
    val vodDataSource: LiveData<out List<T>>

    /** Puts [adVodItem] at [position] of the list; false when the position is past its end. */
    fun insertVodItem(position: Int, adVodItem: T): Boolean

    /** The order playing now. */
    fun getCurPlayOrder(): MutableLiveData<Int>
    fun setItemUrl(videoUrl: VideoUrl?)
    fun onLoadMore(playId: String, start: Int, end: Int)
    fun requestSelections(playId: String, page: Int)
}

package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionPageData

/** What the episode picker shows and whom it tells about taps. */
interface ShortVideoSelectionDialogVM {
    /** The play: id, name, whether it is complete, episodes out. */
    data class ShortVideoData(val id: String, val name: String, val isComplete: Boolean, val count: Int)

    val curVideoInfo: LiveData<ShortVideoData>

    /** The episodes in tabs of 30. */
    val dataOriginal: LiveData<List<ShortVideoSelectionPageData>>

    /** The order of the episode playing now. */
    fun getCurPlayOrder(): MutableLiveData<Int>

    fun onSceneViewCreated(view: ShortVideoSelectionDialogView) {}

    fun onClickShortVideoSelectionDialogClose()

    fun onClickShortVideoSelectionDialogTitle()

    fun onClickShortVideoSelectionDialogCollect()

    /** Tab [pagePosition] (0-based, 30 episodes each) was chosen. */
    fun onSelectionChanged(pagePosition: Int)

    fun onSelectionItemClick(playId: String, orderId: Int)

    fun onShortVideoSelectionDialogDismiss()

    fun requestSelections(playId: String, page: Int)
}

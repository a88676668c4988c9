package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection

import androidx.lifecycle.LiveData
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionPageData

/** What feeds the episode picker and hears its taps. */
interface ShortVideoSelectionDialogVM {
    /** The play: id, title, whether complete, episode count. */
    data class ShortVideoData(val playId: String, val title: String, val isComplete: Boolean, val totalCount: Int)

    val curVideoInfo: LiveData<ShortVideoData>
    val dataOriginal: LiveData<List<ShortVideoSelectionPageData>>

    fun onSceneViewCreated(view: ShortVideoSelectionDialogView) {}
    fun onSelectionChanged(pagePosition: Int)
    fun onSelectionItemClick(playId: String, orderId: Int)
    fun onClickShortVideoSelectionDialogClose()
    fun onClickShortVideoSelectionDialogTitle()
    fun onClickShortVideoSelectionDialogCollect()
    fun onShortVideoSelectionDialogDismiss()
}

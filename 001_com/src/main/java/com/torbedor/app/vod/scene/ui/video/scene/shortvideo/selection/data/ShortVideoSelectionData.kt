package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data

/** One episode in the picker. */
data class ShortVideoSelectionData(
    val playId: String,
    val episode: Int,
    val unlockType: Int,
    val isSelected: Boolean,
    val canPlay: Boolean,
)

/** One picker tab: up to 30 episodes. */
data class ShortVideoSelectionPageData(val list: List<ShortVideoSelectionData>)

/** How the picker opens: whose view model feeds it (looked up on the opening fragment). */
data class SelectionUIOptions(
    val viewModelClass: Class<*>,
    val showCollect: Boolean = false,
    val showTitle: Boolean = true,
)

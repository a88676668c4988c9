package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data

import androidx.lifecycle.ViewModel

/** One episode cell of the episode picker; [canPlay] is set from the episode's canPlay == 2, so true marks a locked episode. */
data class ShortVideoSelectionData(
    val playId: String,
    val episode: Int,
    val unlockType: Int,
    val isSelected: Boolean,
    val canPlay: Boolean,
)

/** One tab of the episode picker: up to 30 episodes. */
data class ShortVideoSelectionPageData(val list: List<ShortVideoSelectionData>)

/** How the episode picker shows: its view model class (a ShortVideoSelectionDialogVM), a collect button, a clickable title. */
data class SelectionUIOptions(
    val vmClass: Class<out ViewModel>,
    val showCollect: Boolean,
    val titleClickable: Boolean,
)

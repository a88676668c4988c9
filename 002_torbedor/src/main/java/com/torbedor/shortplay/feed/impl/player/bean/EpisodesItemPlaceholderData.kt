package com.torbedor.shortplay.feed.impl.player.bean

import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.base.bean.IEpisodesItemData

/** The place of an episode not loaded yet: idle, loading, or failed to load. */
data class EpisodesItemPlaceholderData(
    override val episodesPlayId: String,
    override val episodesOrder: Int,
    val type: Type = Type.Idle,
) : VodItem, IEpisodesItemData {
    override val uuid: String get() = "placeholder_${episodesPlayId}_$episodesOrder"

    enum class Type { Idle, Loading, Error }
}

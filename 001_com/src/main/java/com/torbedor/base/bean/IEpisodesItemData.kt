package com.torbedor.base.bean

/** An item of an episode list: which play, which episode. */
interface IEpisodesItemData {
    val episodesPlayId: String
    val episodesOrder: Int
}

/*
 * Asks the view model's feed repository for one play's episodes from a start index to an end
 * index, and returns its page data, which may be null.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData

internal suspend fun EpisodesDetailsFeedViewModel.fetchEpisodesFromBuy(
    playId: String,
    startIndex: Int,
    endIndex: Int,
    chainId: String?
): PlayInfoPageData? {
    val eps = HashMap<String, String>().apply {
        this["play_id"] = playId
        this["start_id"] = startIndex.toString()
        this["end_id"] = endIndex.toString()
    }
    return feedRepository.getEpisodesVideoItems(eps, chainId)
}

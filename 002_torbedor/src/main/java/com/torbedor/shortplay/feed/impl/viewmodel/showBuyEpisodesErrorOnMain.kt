/*
 * Runs showBuyEpisodesError on the main dispatcher, so a purchase failure met on a background
 * coroutine can reach the UI.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EpisodesDetailsFeedViewModel.showBuyEpisodesErrorOnMain(
    episodeIds: ArrayList<Int>?,
    onError: ((Int) -> Unit)?,
    errorCode: Int
) = withContext(Dispatchers.Main) {
    showBuyEpisodesError(episodeIds, onError, errorCode)
}

/*
 * Runs showBuyError on the main dispatcher with the page data and error code, suspending the
 * caller until it has returned.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EpisodesDetailsFeedViewModel.showBuyErrorOnMain(
    data: PlayInfoPageData?,
    onError: ((Int) -> Unit)?,
    errorCode: Int
) = withContext(Dispatchers.Main) {
    showBuyError(data, onError, errorCode)
}

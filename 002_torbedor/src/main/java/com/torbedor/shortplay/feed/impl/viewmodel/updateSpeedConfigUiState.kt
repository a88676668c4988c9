/*
 * Re-emits the shared UI state with the speed config's first field set to null and its user value
 * kept.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

internal suspend fun EpisodesDetailsFeedViewModel.updateSpeedConfigUiState() {
    val cacheState = EpisodesDetailsFeedViewModel._uiState.replayCache.firstOrNull()
    // With no replayed state, a default UIState is emitted instead.
    if (cacheState == null) {
        EpisodesDetailsFeedViewModel._uiState.emit(UIState())
    } else {
        EpisodesDetailsFeedViewModel._uiState.emit(cacheState.copy(speedConfig = UIState.SpeedConfig(null, cacheState.speedConfig.user)))
    }
}

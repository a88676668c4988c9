/*
 * Emits the shared UI state with only the user speed replaced, keeping the remote speed config.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

internal suspend fun EpisodesDetailsFeedViewModel.applyUserSpeed(speed: Float) {
    val current = EpisodesDetailsFeedViewModel._uiState.replayCache.firstOrNull() ?: UIState()
    EpisodesDetailsFeedViewModel._uiState.emit(
        current.copy(UIState.SpeedConfig(current.speedConfig.remote, SpeedState.from(speed))))
}

/*
 * Wraps an upstream UI-state flow as a cold flow: each collect call collects the upstream again
 * and forwards every state's speed config, with no deduplication.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.shortplay.feed.impl.viewmodel.UIState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 将 Flow<UIState> 映射为 Flow<UIState.SpeedConfig>
internal fun Flow<UIState>.speedConfigFlow(): Flow<UIState.SpeedConfig> = object : Flow<UIState.SpeedConfig> {
    override suspend fun collect(collector: FlowCollector<UIState.SpeedConfig>) {
        this@speedConfigFlow.collect(SpeedConfigMapCollector(collector))
    }
}

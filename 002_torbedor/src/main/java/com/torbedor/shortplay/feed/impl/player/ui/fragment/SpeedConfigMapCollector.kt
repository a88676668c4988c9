/*
 * Adapts a downstream speed-config collector to accept whole UI states, passing on only
 * speedConfig, one emission per incoming state.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.shortplay.feed.impl.viewmodel.UIState

import kotlinx.coroutines.flow.FlowCollector

internal class SpeedConfigMapCollector(
    private val collector: FlowCollector<UIState.SpeedConfig>
) : FlowCollector<UIState> {

    override suspend fun emit(value: UIState) {
        collector.emit(value.speedConfig)
    }
}

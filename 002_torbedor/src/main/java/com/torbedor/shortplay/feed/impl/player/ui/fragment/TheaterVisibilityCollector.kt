/*
 * Collects boolean visibility emissions and shows or hides ContentTabFragment's theater activity
 * button, switching to the main thread for each update.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * 剧场功能性活动按钮显示状态收集器
 */
internal class TheaterVisibilityCollector(
    private val fragment: ContentTabFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Every emission triggers a call, even when the value repeats.
        if (value) {
            withContext(Dispatchers.Main) { fragment.showTheaterActivityButton() }
        } else {
            withContext(Dispatchers.Main) { fragment.hideTheaterActivityButton() }
        }
    }
}

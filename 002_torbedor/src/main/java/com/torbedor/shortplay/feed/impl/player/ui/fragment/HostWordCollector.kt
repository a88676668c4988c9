/*
 * Collects hot-word items from a flow and hands each one to ContentTabFragment.applyHostWord on
 * the main thread.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.shortplay.search.api.bean.HostWordItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * 热词数据流收集器，在主线程更新热词显示
 */
internal class HostWordCollector(
    private val fragment: ContentTabFragment
) : FlowCollector<HostWordItem> {

    override suspend fun emit(value: HostWordItem) {
        // Suspends until the main-thread update finishes, so the upstream emitter waits for it.
        withContext(Dispatchers.Main) { fragment.applyHostWord(value) }
    }
}

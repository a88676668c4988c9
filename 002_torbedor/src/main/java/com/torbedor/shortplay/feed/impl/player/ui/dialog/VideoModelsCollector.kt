/*
 * Pushes each emitted video list into the fragment's adapter and moves the pager to the first real
 * item when the list is non-empty. The first emission after onViewCreated also switches exposure
 * tracking on.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.utils.LOG
import kotlinx.coroutines.flow.FlowCollector

internal class VideoModelsCollector(
    private val fragment: ShortVideoRetainDialogFragment
) : FlowCollector<List<ExternalVideoModel>> {

    override suspend fun emit(videoModels: List<ExternalVideoModel>) {
        // Depends on initViewPager having run, which onViewCreated guarantees by calling it before
        // initObservers.
        val adapter = fragment.pagerAdapter
        adapter.updateVideoModels(videoModels)
        LOG.D(TAG, "视频数据已更新，数量：${videoModels.size}")

        // An empty list still replaces the adapter data but leaves the pager position unchanged.
        if (videoModels.isNotEmpty()) {
            fragment.initializeViewPagerPosition()
        }
        if (fragment.isNeedTrackPop) {
            fragment.isNeedTrackPop = false
            fragment.canExposeTrackPop = true
        }
    }

    companion object {
        private const val TAG = "ShortVideoRetainDialogFragment"
    }
}

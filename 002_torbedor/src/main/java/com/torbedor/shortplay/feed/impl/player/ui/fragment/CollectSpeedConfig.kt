/*
 * Suspends while collecting the view model's UI state, narrowed to speed config, into a
 * SpeedConfigCollector bound to this fragment's view.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.view.View

import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel

// 收集倍速配置并刷新倍速显示
internal suspend fun EpisodesDetailsFeedFragment.collectSpeedConfig(view: View) {
    EpisodesDetailsFeedViewModel.uiState
        .speedConfigFlow()
        .collect(SpeedConfigCollector(this, view))
}

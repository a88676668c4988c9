/*
 * Applies each emitted speed config to the fragment: it reports the remote speed once, switches
 * playback to the effective speed, then labels the speed button from the recorded current speed.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.view.View
import android.widget.TextView

import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.utils.PlaySpeedRecordUtils
import com.torbedor.shortplay.feed.impl.viewmodel.UIState

import kotlinx.coroutines.flow.FlowCollector

internal class SpeedConfigCollector(
    private val fragment: EpisodesDetailsFeedFragment,
    private val view: View
) : FlowCollector<UIState.SpeedConfig> {

    override suspend fun emit(config: UIState.SpeedConfig) {
        config.remote?.let { remote ->
            if (fragment.viewModel?.isNeedTrackSpeedInfo == true) {
                fragment.viewModel?.isNeedTrackSpeedInfo = false
                fragment.trackGetSpeedInfo(remote.value)
            }
        }

        fragment.switchSpeed(config.effective.value, true)

        val tvSpeed = view.findViewById<TextView>(R.id.tv_speed)
        // The label reads the recorded speed, not config.effective: 1f shows the plain label, and
        // 1.5f shows "1.5X".
        tvSpeed?.text = if (PlaySpeedRecordUtils.getCurrentSpeed() == 1f) {
            "倍速"
        } else {
            "${PlaySpeedRecordUtils.getCurrentSpeed()}X"
        }
        // The reference is reassigned on every emission and may be null if the view lacks
        // tv_speed.
        fragment.tvSpeedSet = tvSpeed
    }
}

/*
 * Switches the card's views from its STATE_CHANGE events: STARTED shows the player, ERROR shows
 * the error layout, and pause, completion or stop may show the cover. Every other event type is
 * ignored.
 */
package com.torbedor.shortplay.feed.impl.player.ui.view

import com.bytedance.playerkit.player.Player

import kotlinx.coroutines.flow.FlowCollector

/**
 * 类: VideoEventCollector
 *
 * 功能描述:根据播放状态事件切换卡片界面
 *
 */
internal class VideoEventCollector(
    private val view: ShortVideoCardView
) : FlowCollector<VideoEvent> {

    override suspend fun emit(value: VideoEvent) {
        when (value.type) {
            VideoEventType.STATE_CHANGE -> {
                when (value.playbackState) {
                    VideoPlaybackState.STARTED -> {
                        view.showPlayer()
                    }
                    VideoPlaybackState.PAUSED,
                    VideoPlaybackState.COMPLETED,
                    VideoPlaybackState.STOPPED -> {
                        val player: Player? = view.getPlayer()
                        // The cover appears only if a player exists, it is not looping and
                        // showCoverWhenStop is set. Otherwise the current views stay unchanged.
                        val shouldShowCover =
                            (player != null &&
                                    !player.isLooping) &&
                            view.showCoverWhenStop
                        if (shouldShowCover) {
                            view.showCover()
                        }
                    }
                    VideoPlaybackState.ERROR -> {
                        view.showError()
                    }
                    else -> {}
                }
            }

            else -> {

            }
        }
    }
}

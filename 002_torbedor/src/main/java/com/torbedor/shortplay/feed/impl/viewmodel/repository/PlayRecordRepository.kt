package com.torbedor.shortplay.feed.impl.viewmodel.repository

import com.torbedor.app.net.api.Method
import com.torbedor.shortplay.feed.impl.player.bean.JumpToOrderEvent
import com.torbedor.shortplay.feed.impl.player.bean.PlayRecordBean
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel

/** Where the user stopped in each play, kept by the server. */
object PlayRecordRepository {

    /**
     * Reports that the user is at episode [episodeId] ([order] of [currentCount]) of play [playId].
     * A report that fails (no network) is dropped: the next one carries the same place.
     */
    suspend fun reportPlayRecord(playId: String, episodeId: Int, name: String, order: Int, currentCount: Int) {
        runCatching { request<PlayRecordBean>(
            EpisodesDetailsFeedViewModel.URL_RECORD_REPORT, Method.POST,
            userParams(
                "play_id" to playId,
                "episode_id" to episodeId,
                "name" to name,
                "order" to order,
                "current_count" to currentCount,
            ),
        ) }
    }

    /** Where the user stopped in play [playId]; null before the first report. */
    suspend fun getPlayRecord(playId: String): PlayRecordBean? =
        request<PlayRecordBean>(EpisodesDetailsFeedViewModel.URL_RECORD_GET, Method.GET, userParams("play_id" to playId))

    /**
     * Starts [vm] at the episode where the user stopped in play [playId] (else at [defaultOrder]):
     * sets it as the current order, loads its page of 30 episodes and has the page jump there.
     */
    suspend fun requestPlayRecord(vm: EpisodesDetailsFeedViewModel, playId: String, defaultOrder: Int) {
        val order = runCatching { getPlayRecord(playId)?.order }.getOrNull()?.takeIf { it > 0 } ?: defaultOrder
        val pageStart = (order - 1) / 30 * 30 + 1
        vm.updateCurrentOrder(order)
        vm.suspendRequestPlayVideos(playId, pageStart, pageStart + 29)
        vm.emitEpisodesEvent(JumpToOrderEvent(playId, order))
    }
}

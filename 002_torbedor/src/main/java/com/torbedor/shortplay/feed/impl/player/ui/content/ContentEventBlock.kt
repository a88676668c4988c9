/*
 * Sends a tracking event when a theater play is seen and another when it is tapped, both with the
 * same fields. On a tap it then, in a coroutine on the given scope, looks up the play's last
 * played episode and hands the episode order, play id, an origin label and the progress to the
 * player provider. Both IMine and IPlayerProvider are optional: without IMine the play opens at
 * episode 1 with progress 0, and without the player provider nothing opens.
 */
package com.torbedor.shortplay.feed.impl.player.ui.content

import androidx.core.os.bundleOf
import com.torbedor.app.contentstore.model.local.LocalShortPlay
import com.torbedor.app.contentstore.view.block.EventBlock
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.player.ui.vm.ContentTabViewModel
import com.torbedor.shortplay.mine.api.provider.IMine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The theater's plays: seeing one is tracked, and a tap opens the player at the episode the user
 * reached in that play (else the first), with the progress there.
 */
class ContentEventBlock(
    private val scope: CoroutineScope,
    private val track: IViewTrack?,
    private val vm: ContentTabViewModel,
) : EventBlock() {

    /**
     * A fresh object is built per event, so the exposure and click events never share one JSON
     * instance.
     */
    private fun trackJson(shortPlay: LocalShortPlay) = JSONObject().apply {
        putIfAbsent("position", "剧场内容")
        putIfAbsent("bar_tab", "剧场")
        putIfAbsent("top_tab", shortPlay.channel?.title)
        putIfAbsent("top_tab_type", shortPlay.channel?.key)
        putIfAbsent("duanju_id", shortPlay.id)
        putIfAbsent("duanju_name", shortPlay.shortPlayName)
    }

    override fun exposureShortPlay(shortPlay: LocalShortPlay) {
        track?.doTrackEvent("get_theater_content", trackJson(shortPlay))
    }

    override fun openShortPlayPage(shortPlay: LocalShortPlay) {
        track?.doTrackEvent("click_theater_content", trackJson(shortPlay))
        // The click is tracked at once. The lookup and opening run later in the scope, so nothing
        // opens if the scope is cancelled first.
        scope.launch {
            // runCatching turns any exception from the lookup into null, so a failing lookup opens
            // the play from episode 1 rather than not at all.
            val latest = runCatching { IMine.insOrNull()?.getLatestPlayedVideosOfCollection(shortPlay.id) }.getOrNull()
            // A missing order or one below 1 becomes 1. For example, 0 gives 1 and 5 stays 5.
            val order = latest?.collectionInfo?.order?.takeIf { it >= 1 } ?: 1
            // The origin label is "剧场页-" plus the channel title; with no title it is just "剧场页-".
            IPlayerProvider.insOrNull()?.goEpisodesPlay(
                order,
                shortPlay.id,
                bundleOf(
                    "key_bundle_data_form" to "剧场页-${shortPlay.channel?.title.orEmpty()}",
                    "feed_now_video_progress" to (latest?.watchProgress ?: 0L),
                ),
                chainId = shortPlay.chainId,
            )
        }
    }
}

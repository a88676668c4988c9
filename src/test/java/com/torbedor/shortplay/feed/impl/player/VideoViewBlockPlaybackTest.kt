/*
 * Drives one landscape episode through a bare VideoView wired to a VideoViewBlock inside a
 * BlockManager, with no activity, and checks what the block writes back into the manager's data as
 * playback goes on. The PlaybackController's listener records every event code in arrival order,
 * so the order of selected codes can be checked later. Media time advances only as the Robolectric
 * main looper is idled, so position and completion follow the idle calls directly.
 */
package com.torbedor.shortplay.feed.impl.player

import android.os.Looper
import android.widget.FrameLayout
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.BlockManager
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.app.vod.scene.data.model.toMediaSource
import com.torbedor.shortplay.feed.impl.player.block.VideoViewBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoViewBlockPlaybackTest {
    @Test
    fun playsALandscapeEpisodeToTheEndThroughVideoViewBlock() {
        val context = RuntimeEnvironment.getApplication()
        val item = BlockManager(context, null, FrameLayout(context))
        val videoView = VideoView(context)
        val block = VideoViewBlock(videoView)
        item.addBlock(block)
        val controller = PlaybackController()
        controller.bind(videoView)
        val codes = mutableListOf<Int>()
        controller.addPlaybackListener(Dispatcher.EventListener { codes += it.code() })

        val episode = ExternalVideoModel().apply {
            // 1920 by 1080 is wider than tall; the display mode check below expects aspect-fit for
            // it.
            vid = "v1"; url = "http://127.0.0.1/v1.mp4"; duration = 3_000; videoWidth = 1920; videoHeight = 1080
        }
        // Put before the data source is bound, so the block already holds the episode when the
        // first playback events arrive.
        item.putData(episode)
        videoView.bindDataSource(episode.toMediaSource(false))
        controller.startPlayback()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VideoView.DISPLAY_MODE_ASPECT_FIT, videoView.displayMode)
        assertEquals("track_first_frame", item.getData("on_track_event"))

        controller.player()!!.speed = 2f
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000))
        // 1000 ms of looper time at speed 2 gives at most 2000 ms of media; the lower bound of
        // 1500 leaves slack.
        assertTrue(controller.player()!!.currentPosition in 1_500L..2_000L)
        // Another 1000 ms at speed 2 covers the rest of the 3000 ms episode, so playback
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000))

        assertTrue(controller.player()!!.isCompleted)
        assertEquals(3_000L, controller.player()!!.currentPosition)
        // Only the relative order of these three codes is checked; other codes may come between
        // them.
        assertEquals(listOf(20001, 2004, 3004), codes.filter { it in setOf(20001, 2004, 3004) })
        // 3012 only has to occur somewhere in the recorded codes.
        assertTrue(3012 in codes)
        // The block keeps the latest playback event under play_back_event; after completion its
        // code must be 2008.
        assertEquals(2008, (item.getData("play_back_event") as Event).code())
    }
}

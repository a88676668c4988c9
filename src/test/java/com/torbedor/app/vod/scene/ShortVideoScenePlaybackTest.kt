/*
 * Puts a ShortVideoSceneView inside a bare FragmentActivity and feeds it three episodes through a
 * LiveData source; the adapter picks a delegate for each item. Robolectric's main looper is
 * paused, so the test moves it forward a second at a time to let playback start. Between steps it
 * checks which media id plays, the order of selected playback event codes and the track event left
 * on the current child. A second swipe, onto an episode that cannot play, must leave the page with
 * no player.
 */
package com.torbedor.app.vod.scene

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.bytedance.playerkit.utils.event.Dispatcher
import com.torbedor.app.vod.scene.api.VodDataSource
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.itemdelegate.ShortPlayDelegate
import com.torbedor.shortplay.feed.impl.player.itemdelegate.ShortPlayPreviewDelegate
import com.torbedor.shortplay.feed.impl.player.itemdelegate.ShortVideoMockDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShortVideoScenePlaybackTest {
    /**
     * Builds episode [order] of play 1001; only canPlay 1 gets a URL, and any other value leaves
     * url null.
     */
    private fun episode(order: Int, canPlay: Int) = ExternalVideoModel().apply {
        vid = "v$order"
        this.canPlay = canPlay
        url = if (canPlay == 1) "http://127.0.0.1/media/1001/$order.mp4" else null
        collectionInfo = VideoModel.CollectionInfo().apply { playId = "1001"; this.order = order }
    }

    @Test
    fun selectedEpisodePlaysAndASwipeMovesPlaybackToTheNext() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val scene = ShortVideoSceneView(activity)
        activity.setContentView(scene)
        val page = scene.pageView()
        page.adapterApply {
            register(ExternalVideoModel::class.java).to(
                ShortPlayDelegate(null, page.blockManager) { true },
                ShortPlayPreviewDelegate(null, page.blockManager) { false },
                ShortVideoMockDelegate(null, page.blockManager) { false },
            ).withKotlinClassLinker { _, item -> if (item.canPlay == 1) ShortPlayDelegate::class else ShortPlayPreviewDelegate::class }
        }
        val codes = mutableListOf<Int>()
        // Records every event code the page's player sends, in the order they arrive, for the
        // check after the first swipe.
        page.addPlaybackListener(Dispatcher.EventListener { codes += it.code() })
        val source = object : VodDataSource {
            override val dataSource = MutableLiveData<List<VodItem>>(listOf(episode(1, 1), episode(2, 1), episode(3, 2)))
        }
        page.bindLifecycleOwnerAndDataSource(activity, source)
        val looper = shadowOf(Looper.getMainLooper())
        // Posted work and playback run only as far as this idle time moves the paused looper
        // forward.
        looper.idleFor(Duration.ofMillis(1_000))

        assertEquals("v1", page.player!!.dataSource.mediaId)
        // A position of at least 500 ms after one second of idle time shows the video is actually
        // advancing, not just started.
        assertTrue(page.player!!.isPlaying && page.player!!.currentPosition >= 500)

        page.swipeToNextVideo()
        looper.idleFor(Duration.ofMillis(1_000))
        assertEquals("v2", page.player!!.dataSource.mediaId)
        // Only these three codes are kept, so other events may fall between them; 2004 is expected
        // once before the other two and once after them.
        assertEquals(listOf(2004, 10003, 20002, 2004), codes.filter { it in setOf(2004, 10003, 20002) })
        assertEquals("track_first_frame", page.currentChildManager!!.getData("on_track_event"))

        page.swipeToNextVideo()
        looper.idleFor(Duration.ofMillis(1_000))
        // Episode 3 has canPlay 2, so it is bound by the preview delegate and the page holds no
        // player.
        assertNull(page.player)
    }
}

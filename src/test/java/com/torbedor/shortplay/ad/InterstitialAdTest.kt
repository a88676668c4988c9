package com.torbedor.shortplay.ad

import android.view.View
import com.torbedor.shortplay.feed.impl.player.BackendRule
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    @get:Rule
    val backend = BackendRule()

    private fun ad(page: android.app.Activity) = page.window.decorView.findViewWithTag<View>("ad_close")

    /**
     * A paused episode of play 1001: once the pause task's pause_second_time (3 s) has passed, the paid-insert ad shows on
     * that page; the page gets none while in the background, and a page closed since gets none of the next play's.
     */
    @Test
    fun paidInsertAdShowsOnAPausedEpisode() {
        AdTestSupport.provider()
        val opened = PlayerTestSupport.openPlay("1001", 1)
        val pageView = opened.page.videoSceneView!!.pageView()
        waitFor("episode 1 playing") { pageView.controller().player()?.isPlaying == true }
        // Home: the video pauses with the page.
        opened.controller.pause().stop()
        PlayerTestSupport.play(4_000)
        opened.controller.restart().resume()
        assertNull(ad(opened.activity))
        pageView.controller().pausePlayback()
        PlayerTestSupport.play(2500)
        assertNull(ad(opened.activity))
        waitFor("the interstitial") { ad(opened.activity) != null }
        // The show loaded the next ad for this page; once the page is closed, another play's pause gets an ad of its own.
        AdTestSupport.clickClose(opened.activity)
        opened.controller.pause().stop().destroy()
        val next = PlayerTestSupport.openPlay("1003", 1)
        val nextView = next.page.videoSceneView!!.pageView()
        waitFor("play 1003 playing") { nextView.player?.isPlaying == true }
        nextView.controller().pausePlayback()
        waitFor("the interstitial on play 1003's page") { ad(next.activity) != null }
    }
}

package com.torbedor.shortplay.ad

import android.view.View
import com.torbedor.shortplay.feed.impl.player.BackendRule
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.utils.ActivityStack
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    @get:Rule
    val backend = BackendRule()

    private fun ad() = ActivityStack.getInstance().topActivity?.window?.decorView?.findViewWithTag<View>("ad_close")

    /** A paused episode of play 1001: once the pause task's pause_second_time (3 s) has passed, the paid-insert ad shows. */
    @Test
    fun paidInsertAdShowsOnAPausedEpisode() {
        AdTestSupport.provider()
        val opened = PlayerTestSupport.openPlay("1001", 1)
        val pageView = opened.page.videoSceneView!!.pageView()
        waitFor("episode 1 playing") { pageView.controller().player()?.isPlaying == true }
        pageView.controller().pausePlayback()
        PlayerTestSupport.play(2500)
        assertNull(ad())
        waitFor("the interstitial") { ad() != null }
    }
}

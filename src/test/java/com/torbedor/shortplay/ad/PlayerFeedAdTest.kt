package com.torbedor.shortplay.ad

import android.view.ViewGroup
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerFeedAdTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun preloadedAdViewIsHandedToThePlayerAndFinishesItsVideo() {
        AdTestSupport.tasks()
        val activity = AdTestSupport.activity()
        val manager = AdTestSupport.provider().getAdPosManager(activity, null, "ad_type_player_feed")!!
        val replies = AdTestSupport.Replies()
        manager.transact(callback = replies)
        manager.loadAd(activity, null)
        AdTestSupport.idle()
        val view = manager.getAdView(activity, null)
        assertNotNull(view)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(view)
        manager.onAdShow(activity, null)
        AdTestSupport.idle(3000)
        assertEquals(listOf("ad_video_finish"), replies.actions)
    }
}

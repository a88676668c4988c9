package com.torbedor.shortplay.ad

import android.view.ViewGroup
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider.EpisodesFrom
import com.torbedor.shortplay.feed.impl.player.BackendRule
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.play
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.bean.ADVodItem
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.mine.api.provider.IMine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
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

    @Test
    fun anAdSwipedPastBeforeItsVideoEndsLeavesThePagerWhereTheUserWent() {
        val page = PlayerTestSupport.openPlay("1002", 1).page
        val pager = page.videoSceneView!!.pageView()
        val next = { page.viewModel!!.dataSource.value!!.getOrNull(pager.viewPager().currentItem + 1) }
        // The ad stands after the first episodes watched.
        repeat(5) { if (next() !is ADVodItem) pager.swipeToNextVideo().also { play(1_000) } }
        pager.swipeToNextVideo()
        play(1_000)
        assertTrue(page.currentShowVideoData is ADVodItem)
        pager.swipeToNextVideo()
        play(500)
        val episode = pager.viewPager().currentItem
        play(4_000)
        assertEquals(episode, pager.viewPager().currentItem)
    }

    /** Plays 1001 a while and closes it: the player feed ad it loaded stays at hand for the next play's page. */
    private fun adAtHand() {
        AdTestSupport.provider()
        PlayerTestSupport.openPlay("1001", 1).also { play(2_000) }.controller.pause().stop().destroy()
    }

    /** A play opened at an episode (a theater card opens the account's record) lands there also with an ad at hand. */
    @Test
    fun aPlayOpenedAtAnEpisodeLandsThereWhenAnAdIsLoaded() {
        adAtHand()
        val page = PlayerTestSupport.openPlay("1002", 3).page
        val pager = page.videoSceneView!!.pageView()
        waitFor("a playing episode") { pager.player?.isPlaying == true }
        assertEquals(3, (page.currentShowVideoData as ExternalVideoModel).episodesOrder)
        // No ad was put before it for the first page, passed over on the way.
        assertEquals(2, pager.viewPager().currentItem)
    }

    /**
     * Episode 7 (locked) is bought on landing while the page asks for it again (its trial item, 100 ms after). The server
     * answers once both were asked for, and both answers are in before the main thread goes on: the page shows the
     * list's own episode 7, and the first ad goes in right after it.
     */
    @Test
    fun anEpisodeAskedForAgainWhileItIsBoughtKeepsTheFirstAdRightAfterIt() {
        adAtHand()
        FeedProviderImpl.goEpisodesPlay(7, "1002", null, null, EpisodesFrom.Push, null)
        val page = synchronized(backend.server) { PlayerTestSupport.startedPlayer().page }
        val vm = page.viewModel!!
        repeat(500) { if (vm.episodesInfoMap["1002"] == null) Thread.sleep(10) }
        synchronized(backend.server) { play(1_000) }
        Thread.sleep(1_500)
        AdTestSupport.idle()
        assertSame(vm.dataSource.value!![6], page.currentShowVideoData)
        waitFor("the first ad") { vm.dataSource.value!!.any { it is ADVodItem } }
        val list = vm.dataSource.value!!
        assertEquals(listOf(7, 1), (list[6] as ExternalVideoModel).run { listOf(episodesOrder, canPlay) })
        assertTrue(list[7] is ADVodItem)
        assertEquals(listOf(2, 75), listOf((list[8] as ExternalVideoModel).canPlay, IMine.insOrNull()!!.getVirtualAccountOrNull()!!.total_amount))
    }
}

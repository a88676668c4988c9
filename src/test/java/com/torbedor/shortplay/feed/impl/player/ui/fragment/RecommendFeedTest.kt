/*
 * Drives the recommend feed in tab 0 of the main activity against the test backend. The feed shows
 * one episode per play, and its episodes bar opens EpisodesSetPlayActivity with the selection
 * picker. Pull-to-refresh resets the ad bookkeeping and reloads page one, a preload made before
 * the main page supplies the first page, and progress made in the player shows up back in the
 * feed. Each test starts with openFeed, and items are compared as playId#order strings.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.app.shortvideo.main.MainActivity
import android.widget.TextView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogView
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.shortplay.collect.impl.RecommendMainTabFragment
import com.torbedor.shortplay.feed.api.provider.playerProvider
import com.torbedor.shortplay.feed.impl.player.BackendRule
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.play
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.block.PlayEpisodesSetLBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayNameBlock
import com.torbedor.shortplay.feed.impl.player.ui.activity.EpisodesSetPlayActivity
import com.torbedor.shortplay.feed.impl.viewmodel.RecommendFeedViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.repository.PlayRecordRepository
import com.torbedor.utils.db.SPHelperTemp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync

@RunWith(RobolectricTestRunner::class)
class RecommendFeedTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun setUp() {
        // Privacy agreement and network permission are set before any activity is built, so these
        // tests tap no privacy dialog.
        IPrivacyProvider.insOrNull()!!.run { setPrivacyAgreed(true); setNetworkAllowed(true) }
    }

    /** Starts the app and returns tab 0's feed once its first page is shown. */
    private fun openFeed(): Pair<ActivityController<MainActivity>, RecommendFeedFragment> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { PlayerTestSupport.left += it }
        val main = controller.get()
        // "f0" is the tag FragmentStateAdapter gives the fragment for item id 0; it exists only
        // after the main looper has run the pager, hence the wait.
        waitFor("tab 0") { main.supportFragmentManager.findFragmentByTag("f0") is RecommendMainTabFragment }
        val tab = main.supportFragmentManager.findFragmentByTag("f0") as RecommendMainTabFragment
        // single() fails the test if the tab hosts anything besides the one feed fragment.
        val feed = tab.childFragmentManager.fragments.single() as RecommendFeedFragment
        // The feed counts as shown once its data source holds a non-empty list; before the first
        // page arrives the value is null or empty.
        waitFor("the feed") { !feed.viewModel?.dataSource?.value.isNullOrEmpty() }
        return controller to feed
    }

    /** Taps the current page's episodes bar ("共N集"), which opens the episode player at that play (with the picker); returns its page. */
    private fun openPlayerFrom(main: MainActivity, feed: RecommendFeedFragment): ActivityController<EpisodesSetPlayActivity> {
        // bar() is a function rather than a value because the current page and its episodes-bar
        // block can still be null when the feed first shows, so each poll looks them up again.
        fun bar() = feed.videoSceneView!!.pageView().currentChildManager?.getData(PlayEpisodesSetLBlock::class.java)?.view
        waitFor("the bar") { bar() != null }
        bar()!!.performClick()
        play(200)
        // The click only asks for an activity start, which Robolectric records; the intent's
        // target class is checked before the player is built from that same intent.
        val intent = shadowOf(main.application).nextStartedActivity
        assertEquals(EpisodesSetPlayActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(EpisodesSetPlayActivity::class.java, intent).setup().also { PlayerTestSupport.left += it }
    }

    private fun ActivityController<EpisodesSetPlayActivity>.page() =
        get().supportFragmentManager.findFragmentByTag(EpisodesSetPlayActivity.PLAYER_PAGE) as EpisodesDetailsFeedFragment

    /**
     * Entries that are not ExternalVideoModel are dropped, so positions here count only video
     * items.
     */
    private fun RecommendFeedFragment.items() = viewModel!!.dataSource.value!!.filterIsInstance<ExternalVideoModel>()

    /**
     * For example, play 1002 at episode 3 gives "1002#3"; a missing collectionInfo gives
     * "null#null".
     */
    private fun ExternalVideoModel.at() = "${collectionInfo?.playId}#${collectionInfo?.order}"

    @Test
    fun tabZeroPlaysTheServersFeedAndItsEpisodesBarOpensThePlayerWithThePicker() {
        val (main, feed) = openFeed()
        // One episode of each play, where the data file's visitor stopped (夜班急诊 at 3), else the first.
        assertEquals(listOf("1001#1", "1002#3", "1003#1"), feed.items().map { it.at() })
        waitFor("playing") { feed.isPlaying() }
        // The first item is the one shown once playback has started.
        assertEquals(feed.items()[0], feed.currentShowVideoData)
        val item = feed.videoSceneView!!.pageView().currentChildManager!!
        assertEquals("归来之日", (item.getBlock(PlayNameBlock::class.java)!!.view as TextView).text)
        // The bar shows the play's episode count, 12 for play 1001.
        assertEquals("共12集", (item.getData(PlayEpisodesSetLBlock::class.java)!!.view as TextView).text)

        val page = openPlayerFrom(main.get(), feed).page()
        waitFor("the play's episodes") { !page.viewModel?.dataSource?.value.isNullOrEmpty() }
        // The player opens on play 1001, the play the feed was showing, and the picker's title is
        // filled from that play.
        assertEquals("1001", (page.currentShowVideoData as ExternalVideoModel).collectionInfo?.playId)
        waitFor("the picker with the play's info") { page.picker()?.titleView?.text == "归来之日" }
    }

    private fun EpisodesDetailsFeedFragment.picker() =
        childFragmentManager.findFragmentByTag(ShortVideoSelectionDialogFragment.TAG)?.view as ShortVideoSelectionDialogView?

    @Test
    fun pullToRefreshLoadsAFreshFirstPage() {
        val (_, feed) = openFeed()
        val vm = feed.viewModel!!
        // The ad state is set to non-initial values first, so the asserts after the refresh show
        // that the refresh reset it, not that it was never set.
        vm.currentInsertAdPageIndex = 2
        vm.map[3] = true
        vm.visibleAdPositionList += 3
        // Meanwhile the visitor got to episode 2 of 归来之日.
        runBlocking { PlayRecordRepository.reportPlayRecord("1001", 1001002, "第2集", 2, 12) }
        // asked is taken before the refresh starts, so a refresh time stored by this refresh must
        // be at least this instant.
        val asked = System.currentTimeMillis()

        // autoRefresh triggers the layout's refresh as a user pull would.
        feed.videoSceneView!!.smartRefreshLayout.autoRefresh()
        // The wait keys on the first item changing to 1001#2, which only a page loaded after the
        // new play record can show.
        waitFor("the fresh page") { feed.items().firstOrNull()?.at() == "1001#2" }
        assertEquals(listOf("1001#2", "1002#3", "1003#1"), feed.items().map { it.at() })
        assertEquals(0, vm.currentInsertAdPageIndex)
        assertTrue(vm.map.isEmpty() && vm.visibleAdPositionList.isEmpty())
        // The stored time defaults to 0 when absent, so a refresh that stored nothing fails this
        // check.
        assertTrue(SPHelperTemp.getInstance().getLong("rec_feed_refresh_time", 0) >= asked)
        // A refresh asks for the first page again (behavior 1), telling whether it is the first of the day.
        assertEquals("1", vm.getQueryParams(true)["behavior"])
    }

    @Test
    fun aPreloadStartedBeforeTheMainPageIsTheFeedsFirstPage() {
        // The preload starts before any activity exists, and its Deferred is awaited to completion
        // so the result is ready before the feed asks for it.
        playerProvider().preRequestFeedData()
        val preload = RecommendFeedViewModel.preRequestDeferred!!
        waitFor("the preload") { preload.isCompleted }
        backend.server.stop() // from here the feed can only come from the preload
        val (_, feed) = openFeed()
        assertEquals(listOf("1001#1", "1002#3", "1003#1"), feed.items().map { it.at() })
        // The static reference is null afterwards, which shows the feed consumed the preload
        // instead of leaving it in place.
        assertNull(RecommendFeedViewModel.preRequestDeferred)
    }

    @Test
    fun backFromThePlayerTheFeedShowsTheEpisodeReachedThere() {
        val (main, feed) = openFeed()
        val player = openPlayerFrom(main.get(), feed)
        // More than one episode is needed before swiping, or there is no next video to move to.
        waitFor("the play's episodes") { player.page().viewModel!!.dataSource.value!!.size > 1 }
        player.page().videoSceneView!!.pageView().swipeToNextVideo()
        // An order of 2 on the item PlayProgressSync holds shows that the swipe reached episode 2
        // of 1001.
        waitFor("episode 2 playing") { (PlayProgressSync.currentFeedVideoItem?.collectionInfo?.order) == 2 }
        player.pause().stop().destroy()
        // Pausing and resuming the main activity gives the feed a new resume, and after play(200)
        // the first item must read 1001#2.
        main.pause().resume()
        play(200)
        assertEquals(listOf("1001#2", "1002#3", "1003#1"), feed.items().map { it.at() })
        // The bar opens the play at episode 2, and its picker holds the play and all 12 episodes.
        val again = openPlayerFrom(main.get(), feed).page()
        // The 12 here matches the 共12集 the episodes bar shows for this play.
        waitFor("the picker with the play") { again.picker()?.titleView?.text == "归来之日" && again.picker()!!.shownEpisodes.size == 12 }
    }
}

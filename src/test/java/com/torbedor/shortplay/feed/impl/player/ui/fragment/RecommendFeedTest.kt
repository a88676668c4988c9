package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ClickEvent
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.shortplay.collect.impl.RecommendMainTabFragment
import com.torbedor.shortplay.feed.api.provider.playerProvider
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.play
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.ui.activity.EpisodesSetPlayActivity
import com.torbedor.shortplay.feed.impl.viewmodel.RecommendFeedViewModel
import com.torbedor.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecommendFeedTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        IPrivacyProvider.insOrNull()!!.run { setPrivacyAgreed(true); setNetworkAllowed(true) }
        VisitorAccount.signIn("visitor_10001")
    }

    @After
    fun tearDown() = server.stop()

    /** Starts the app and returns tab 0's feed once its first page is shown. */
    private fun openFeed(): Pair<MainActivity, RecommendFeedFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("tab 0") { main.supportFragmentManager.findFragmentByTag("f0") is RecommendMainTabFragment }
        val tab = main.supportFragmentManager.findFragmentByTag("f0") as RecommendMainTabFragment
        val feed = tab.childFragmentManager.fragments.single() as RecommendFeedFragment
        waitFor("the feed") { !feed.viewModel?.dataSource?.value.isNullOrEmpty() }
        return main to feed
    }

    private fun RecommendFeedFragment.items() = viewModel!!.dataSource.value!!.filterIsInstance<ExternalVideoModel>()

    private fun ExternalVideoModel.at() = "${collectionInfo?.playId}#${collectionInfo?.order}"

    @Test
    fun tabZeroPlaysTheServersFeedAndItsEpisodesBarOpensThePlayer() {
        val (main, feed) = openFeed()
        // One episode of each play, where the data file's visitor stopped (夜班急诊 at 3), else the first.
        assertEquals(listOf("1001#1", "1002#3", "1003#1"), feed.items().map { it.at() })
        waitFor("playing") { feed.isPlaying() }
        assertEquals(feed.items()[0], feed.currentShowVideoData)

        feed.videoSceneView!!.pageView().currentChildManager!!.putData(ClickEvent.KEY, ClickEvent("episodes_set"))
        play(200)
        val intent = shadowOf(main.application).nextStartedActivity
        assertEquals(EpisodesSetPlayActivity::class.java.name, intent.component?.className)
        val player = Robolectric.buildActivity(EpisodesSetPlayActivity::class.java, intent).setup().get()
        val page = player.supportFragmentManager.findFragmentByTag(EpisodesSetPlayActivity.PLAYER_PAGE) as EpisodesDetailsFeedFragment
        waitFor("the play's episodes") { !page.viewModel?.dataSource?.value.isNullOrEmpty() }
        assertEquals("1001", (page.currentShowVideoData as ExternalVideoModel).collectionInfo?.playId)
    }
}

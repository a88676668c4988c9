package com.torbedor.shortplay.feed.impl.player.provider

import android.os.Looper
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider.EpisodesFrom
import com.torbedor.shortplay.feed.impl.player.ui.activity.EpisodesSetPlayActivity
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment
import com.torbedor.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoEpisodesPlayTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        VisitorAccount.signIn("visitor_10001")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun playerPageLoadsTheEpisodesFromTheServer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FeedProviderImpl.goEpisodesPlay(1, "1001", null, null, EpisodesFrom.Push, null)
        val intent = shadowOf(main.application).nextStartedActivity
        assertEquals(EpisodesSetPlayActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(EpisodesSetPlayActivity::class.java, intent).setup().get()
        val page = activity.supportFragmentManager.findFragmentByTag(EpisodesSetPlayActivity.PLAYER_PAGE) as EpisodesDetailsFeedFragment

        val end = System.currentTimeMillis() + 5000
        while (page.viewModel?.dataSource?.value.isNullOrEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val episodes = page.viewModel!!.dataSource.value!!.filterIsInstance<ExternalVideoModel>()
        assertTrue(episodes.isNotEmpty())
        assertEquals("1001", episodes.first().collectionInfo?.playId)
    }
}

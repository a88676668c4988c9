/*
 * Checks that opening play 1001 at episode 1 fills the player page's view model with episodes from
 * the test backend. Each test starts the server and signs in a visitor first; afterwards the open
 * pages are closed before the server stops.
 */
package com.torbedor.shortplay.feed.impl.player.provider

import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoEpisodesPlayTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        VisitorAccount.signIn("visitor_10001")
    }

    @After
    fun tearDown() {
        // Closing pages comes before stopping the server, the reverse of setUp.
        PlayerTestSupport.closePages()
        server.stop()
    }

    @Test
    fun playerPageLoadsTheEpisodesFromTheServer() {
        val page = PlayerTestSupport.openPlay("1001", 1).page
        // filterIsInstance keeps only the episode models among the list's items; the !! calls fail
        // the test if the view model or its value is not there yet.
        val episodes = page.viewModel!!.dataSource.value!!.filterIsInstance<ExternalVideoModel>()
        assertTrue(episodes.isNotEmpty())
        assertEquals("1001", episodes.first().collectionInfo?.playId)
    }
}

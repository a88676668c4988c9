package com.torbedor.shortplay.feed.impl.player.ui.fragment

import androidx.lifecycle.lifecycleScope
import com.torbedor.app.net.TestBackend
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.openTheater
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import com.torbedor.stub.backend.BackendServer
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TheaterChannelJumpTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun aChannelJumpSwitchesTheTheaterToThatChannel() {
        val (_, theater) = openTheater()
        val pager = theater.contentView!!.viewPager2!!
        waitFor { pager.adapter!!.itemCount == 3 }
        // What IPlayerProvider.gotoContentStoreChannel emits.
        theater.lifecycleScope.launch { FeedProviderImpl.channelJumpFlow.emit("new") }
        waitFor({ pager.currentItem }) { pager.currentItem == 2 }
    }
}

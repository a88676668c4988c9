package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.app.net.TestBackend
import com.torbedor.stub.backend.BackendServer
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.openTheater
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.texts
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentTabChannelsTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theaterShowsTheServersChannelsAndTheirPlays() {
        val (_, theater) = openTheater()
        val content = theater.contentView!!
        waitFor({ texts(content) }) { texts(content).contains("热播榜") }
        val shown = texts(content)
        assertEquals(listOf("推荐", "完结", "新剧"), shown.take(3))
        // The hot list is every play, most played first.
        assertEquals(listOf("热播榜", "归来之日"), shown.subList(3, 5))
        assertTrue(shown.indexOf("夜班急诊") > shown.indexOf("归来之日"))

        content.viewPager2!!.setCurrentItem(1, false)
        waitFor({ texts(content) }) { texts(content).contains("完结好剧") }
        assertTrue(texts(content).containsAll(listOf("归来之日", "山海小馆")))
    }
}

package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Looper
import com.torbedor.app.net.TestBackend
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.openTheater
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.ui.vm.ContentTabViewModel
import com.torbedor.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ContentTabSearchBarTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun searchBarRotatesTheHotWordsAndATapOpensTheSearchPageWithTheWord() {
        val (activity, theater) = openTheater()
        val bar = theater.searchBarView!!
        waitFor({ bar.searchText }) { bar.searchText == "归来之日" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ContentTabViewModel.HOT_WORD_INTERVAL_MS))
        waitFor({ bar.searchText }) { bar.searchText == "夜班急诊" }

        bar.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ContentTabViewModel.SEARCH_PAGE_PATH, started.getStringExtra("extra_fragment_path"))
        assertEquals("夜班急诊", started.getStringExtra("hot_word"))
    }
}

/*
 * Opens the theater tab and reads its search bar's text until the first hot word appears. It then
 * advances the main looper's clock by ContentTabViewModel.HOT_WORD_INTERVAL_MS and expects the
 * second word, so the two words must come in this order.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Looper
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.openTheater
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.ui.vm.ContentTabViewModel
import org.junit.Rule
import org.junit.Test
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ContentTabSearchBarTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    @Test
    fun searchBarRotatesTheHotWords() {
        val (_, theater) = openTheater()
        val bar = theater.searchBarView!!
        waitFor({ bar.searchText }) { bar.searchText == "归来之日" }
        // idleFor moves Robolectric's paused main-looper clock forward by exactly one rotation
        // interval, so the delayed switch runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ContentTabViewModel.HOT_WORD_INTERVAL_MS))
        waitFor({ bar.searchText }) { bar.searchText == "夜班急诊" }
    }
}

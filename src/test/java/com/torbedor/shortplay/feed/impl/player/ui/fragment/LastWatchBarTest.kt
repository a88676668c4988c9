/*
 * Checks the theater's last-watched bar. Once the tab's data is loaded, the large bar is visible
 * with the play and the episode reached, while the small bar stays invisible. After the content
 * pager moves to another channel, the large bar is gone and the small one is visible.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.view.View
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.openTheater
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.settle
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.texts
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LastWatchBarTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    @Test
    fun lastWatchedPlayShowsAndShrinksOnAChannelSwitch() {
        val (_, theater) = openTheater()
        val root = theater.requireView()
        val big = root.findViewById<View>(R.id.lastWatchView)
        val small = root.findViewById<View>(R.id.last_small_watch_view)
        // The data file's visitor stopped at episode 3 of 夜班急诊.
        waitFor({ texts(big) }) { big.visibility == View.VISIBLE && texts(big).contains("上次观看至第3集") }
        assertTrue(texts(big).contains("夜班急诊"))
        assertEquals(View.INVISIBLE, small.visibility)

        // The pager must hold all three channel pages before the switch, because ViewPager2 clamps
        // or ignores a target item it has no page for.
        waitFor { theater.contentView!!.viewPager2!!.adapter!!.itemCount == 3 }
        // Passing false jumps without the smooth-scroll animation, so no scroll has to finish
        // before the visibilities are read.
        theater.contentView!!.viewPager2!!.setCurrentItem(1, false)
        settle()
        assertEquals(View.GONE, big.visibility)
        assertEquals(View.VISIBLE, small.visibility)
    }
}

/*
 * Opens the theater page against the test backend with no visitor signed in, checks its channel
 * tabs and the plays listed under them, then taps a play card and checks the intent the player
 * page is started with. Texts are read from the content view by polling with
 * TheaterTestSupport.waitFor, since each channel's plays load after the channel is selected.
 * findText walks the view tree for a shown TextView with the given text.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torbedor.shortplay.feed.impl.player.ui.activity.EpisodesSetPlayActivity
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.openTheater
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.texts
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentTabChannelsTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    @Test
    fun theaterShowsTheServersChannelsAndTheirPlaysAndATapOpensThePlayer() {
        val (activity, theater) = openTheater()
        val content = theater.contentView!!
        waitFor({ texts(content) }) { texts(content).contains("热播榜") }
        val shown = texts(content)
        // The first three texts are the channel tabs, in server order.
        assertEquals(listOf("推荐", "完结", "新剧"), shown.take(3))
        // The hot list is every play, most played first.
        assertEquals(listOf("热播榜", "归来之日"), shown.subList(3, 5))
        assertTrue(shown.indexOf("夜班急诊") > shown.indexOf("归来之日"))

        // false switches pages without animation.
        content.viewPager2!!.setCurrentItem(1, false)
        waitFor({ texts(content) }) { texts(content).contains("完结好剧") }
        assertTrue(texts(content).containsAll(listOf("归来之日", "山海小馆")))

        // A tap on a play opens the player at the episode the account reached in it (play records: 1002 at 3).
        content.viewPager2!!.setCurrentItem(0, false)
        waitFor({ texts(content) }) { texts(content).contains("夜班急诊") }
        var card: View = findText(content, "夜班急诊")!!
        // Climbs from the title to the nearest ancestor with a click listener, which is the card;
        // reaching the root first ends in a cast failure.
        while (!card.hasOnClickListeners()) card = card.parent as View
        card.performClick()
        val player = EpisodesSetPlayActivity::class.java.name
        var started: Intent? = null
        // Drains the started intents until one targets the player activity; intents for other
        // activities are skipped.
        waitFor { started = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == player }; started != null }
        assertEquals("1002", started!!.getStringExtra("episodesId"))
        // 0 is the default if the extra is missing, so a missing episode number fails here.
        assertEquals(3, started!!.getIntExtra("VIDEO_SORT", 0))
    }

    private fun findText(v: View, text: String): View? = when {
        // isShown skips hidden copies, such as the same title on a page that is not visible.
        v is TextView && v.text.toString() == text && v.isShown -> v
        // Depth-first; the first match in child order wins.
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }
}

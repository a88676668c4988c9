/*
 * Launches the main page as visitor_10001 against MineTestApp's server and opens the mine tab. It
 * waits until the coin and voucher balances and the watch history list show the server's data. The
 * history row is measured and laid out by hand so its texts can be read, and a tap on the welfare
 * entry is checked through the fragment path in the next started activity's intent.
 */
package com.torbedor.eva.mine

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.eva.mine.impl.R
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.settle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineAssetsHistoryTest {
    private val app = MineTestApp()

    @After
    fun tearDown() = app.stop()

    /**
     * Collects the text of every TextView under [view], depth first in child order; other leaf
     * views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun balanceAndWatchHistoryComeFromTheServerAndTheWelfareTapOpensItsPage() {
        val activity = app.launch("visitor_10001")
        app.openMineTab(activity)
        waitUntil { activity.text(R.id.mine_assets_coin) == "100" && activity.text(R.id.mine_assets_voucher) == "20" }

        val history = activity.findViewById<RecyclerView>(R.id.mine_watch_history_list)
        waitUntil { history.adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, history.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mine_watch_history_none).visibility)
        // A measure and layout pass at a fixed 1080 by 600 makes the list bind its row, so
        // getChildAt(0) has views to read.
        history.measure(0, 0)
        history.layout(0, 0, 1080, 600)
        assertTrue(texts(history.getChildAt(0)).containsAll(listOf("夜班急诊", "看至第3集")))

        activity.findViewById<View>(R.id.mine_service_welfare).performClick()
        settle()
        // settle lets the click's work run first; nextStartedActivity then takes the earliest
        // intent recorded for this activity.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("/main/web/welfare/", started.getStringExtra("extra_fragment_path"))
    }
}

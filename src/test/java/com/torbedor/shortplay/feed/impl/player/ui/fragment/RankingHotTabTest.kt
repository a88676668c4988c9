package com.torbedor.shortplay.feed.impl.player.ui.fragment

import androidx.fragment.app.FragmentActivity
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.texts
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Nothing in the app opens the ranking page yet, so it is put in an activity here. */
@RunWith(RobolectricTestRunner::class)
class RankingHotTabTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    @Test
    fun hotTabShowsTheServersListsMostPlayedFirst() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val ranking = RankingFragment().apply { childTabName = "hot" }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ranking).commitNow()
        waitFor({ texts(ranking.requireView()) }) { texts(ranking.requireView()).contains("山海小馆") }
        val shown = texts(ranking.requireView())
        assertEquals(listOf("全部", "完结"), shown.take(2))
        assertEquals(listOf("归来之日", "夜班急诊", "山海小馆"), shown.filter { it in setOf("归来之日", "夜班急诊", "山海小馆") })
        // The hot tab followed the "hot" request and cleared it.
        assertNull(ranking.childTabName)
    }
}

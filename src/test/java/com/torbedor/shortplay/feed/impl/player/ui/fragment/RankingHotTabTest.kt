/*
 * Starts the hot ranking tab through the router by its path, then builds FragmentContainerActivity
 * from the intent the router started, and expects it to host exactly one RankingFragment. Once the
 * last title appears, the visible texts are checked. The first two are the filter labels, the
 * three titles come most played first, and each play's line shows its episode count and heat value
 * in that same order.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.eva.main.impl.view.FragmentContainerActivity
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.texts
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The hot ranking tab's route (a server landing_url) opens the ranking page that hosts the tab. */
@RunWith(RobolectricTestRunner::class)
class RankingHotTabTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    @Test
    fun hotTabShowsTheServersListsMostPlayedFirst() {
        val app = RuntimeEnvironment.getApplication()
        Router.getInstance().startFragment(app, "/plugin/MAIN/feed/RankingHotTabFragment", null)
        // Robolectric records an activity start instead of launching it, so the recorded intent is
        // replayed here through buildActivity.
        val started = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, started).setup().get()
        val ranking = activity.supportFragmentManager.fragments.single() as RankingFragment
        waitFor({ texts(ranking.requireView()) }) { texts(ranking.requireView()).contains("山海小馆") }
        val shown = texts(ranking.requireView())
        assertEquals(listOf("全部", "完结"), shown.take(2))
        assertEquals(listOf("归来之日", "夜班急诊", "山海小馆"), shown.filter { it in setOf("归来之日", "夜班急诊", "山海小馆") })
        assertEquals(listOf("更新至12集 · 热力值5.2万", "更新至40集 · 热力值3.1万", "更新至8集 · 热力值0.8万"), shown.filter { "热力值" in it })
    }
}

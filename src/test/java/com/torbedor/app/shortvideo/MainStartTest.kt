/*
 * Checks MainActivity's first start through the privacy dialog, with BackendRule's backend behind
 * it. launch starts the launcher intent and settles the looper. answerPrivacy taps one button of
 * the latest dialog, which must be a showing AlertDialog. assertMainPage then expects the main
 * fragment with four labelled tabs, the first one selected, and the fragment for the first page.
 */
package com.torbedor.app.shortvideo

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.base.BlankFragment
import com.torbedor.eva.main.impl.R
import com.torbedor.eva.main.impl.page.MainFragment
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.impl.player.BackendRule
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainStartTest {
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    @get:Rule
    val backend = BackendRule(visitor = null)

    private fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(launcher)).setup().also { PlayerTestSupport.left += it }.get().also { settle() }

    private fun answerPrivacy(button: Int) {
        // The cast fails when no dialog was shown or the latest one is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(button).performClick()
        settle()
    }

    private fun assertMainPage(activity: MainActivity) {
        val main = activity.supportFragmentManager.findFragmentByTag("/plugin/MAIN/main/MainFragment")
        assertTrue(main is MainFragment)
        val root = main!!.requireView()
        val pager = root.findViewById<ViewPager2>(R.id.main_view_pager)
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals(0, pager.currentItem)
        val labels = listOf(R.id.tab_rec_tv, R.id.tab_theater_tv, R.id.tab_collect_tv, R.id.tab_mine_tv)
            .map { root.findViewById<TextView>(it) }
        assertEquals(listOf("推荐", "剧场", "收藏", "我的"), labels.map { it.text.toString() })
        assertEquals(listOf(true, false, false, false), labels.map { it.isSelected })
        // f0 is the tag looked up for the pager's first page.
        val page0 = activity.supportFragmentManager.findFragmentByTag("f0")
        val routed = Router.getInstance().getFragment("/plugin/MAIN/collect/RecommendMainTabFragment")
        // Without a fragment registered under the recommend route, the first page must be a
        // BlankFragment; otherwise it must be of the routed class.
        if (routed == null) assertTrue(page0 is BlankFragment) else assertEquals(routed.javaClass, page0!!.javaClass)
    }

    @Test
    fun agreeingShowsTheMainPageAndALaterStartSkipsTheDialog() {
        val first = launch()
        answerPrivacy(DialogInterface.BUTTON_POSITIVE)
        assertFalse(first.isFinishing)
        assertMainPage(first)

        // Reset so that the first launch's dialog cannot answer the null check. Consent given once
        // must carry over, so the second start shows no dialog.
        ShadowDialog.reset()
        val later = launch()
        assertNull(ShadowDialog.getLatestDialog())
        assertMainPage(later)
    }

    @Test
    fun disagreeingFinishesMainActivity() {
        val activity = launch()
        // Refusing must finish the activity instead of showing the main page.
        answerPrivacy(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }
}

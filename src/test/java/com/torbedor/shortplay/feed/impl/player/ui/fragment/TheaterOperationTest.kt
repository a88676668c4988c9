package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.openTheater
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.settle
import com.torbedor.shortplay.feed.impl.player.ui.fragment.TheaterTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The theater's two operation positions: the top-right activity button and the popup. */
@RunWith(RobolectricTestRunner::class)
class TheaterOperationTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    @Test
    fun activityButtonShowsTheServersImageAndItsOverlayOnce() {
        val (activity, theater) = openTheater()
        val root = theater.requireView()
        val button = root.findViewById<ImageView>(R.id.theater_activity_button)
        // The material's image comes from the server (the coin fallback is a drawable resource, no bitmap).
        waitFor { button.visibility == View.VISIBLE && button.hasOnClickListeners() && button.drawable is BitmapDrawable }

        // The material's overlay shows once for this account, on a resume that finds the button up (the tab is
        // entered again when the image came after the first); leaving hides it, and it does not come back.
        val overlay = root.findViewById<View>(R.id.theater_activity_overlay_container)
        val tabs = listOf(com.torbedor.eva.main.impl.R.id.tab_rec_container, com.torbedor.eva.main.impl.R.id.tab_theater_container)
        if (overlay.visibility != View.VISIBLE) tabs.forEach { activity.findViewById<View>(it).performClick(); settle() }
        waitFor { overlay.visibility == View.VISIBLE }
        assertEquals("看剧领金币", root.findViewById<TextView>(R.id.theater_activity_overlay_title).text.toString())
        tabs.forEach { activity.findViewById<View>(it).performClick(); settle() }
        assertEquals(androidx.lifecycle.Lifecycle.State.RESUMED, theater.lifecycle.currentState)
        assertEquals(View.GONE, overlay.visibility)

        // The server's image leads to the material's landing page.
        ShadowLog.clear()
        button.performClick()
        assertTrue(ShadowLog.getLogsForTag("WebProvider").any { it.msg.startsWith("H5 page (stand-in): https://h5.example/coins.html ") })
    }

    @Test
    fun theaterShowsTheStrategysPlayCardAndItsButtonOpensThatPlay() {
        val (activity, _) = openTheater()
        var popup: Dialog? = null
        waitFor({ ShadowDialog.getShownDialogs() }) {
            popup = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.iv_dialog_shortplay_bg) != null }
            popup != null
        }
        // The short-play material has a cover and no full image: the popup is the title card.
        assertEquals(View.GONE, popup!!.findViewById<View>(R.id.iv_dialog_shortplay_bg).visibility)
        assertEquals(View.VISIBLE, popup!!.findViewById<View>(R.id.rl_dialog_shortplay_bg).visibility)
        // laid out at the window's width, as the layout asks
        assertEquals(popup!!.window!!.decorView.width, popup!!.findViewById<View>(R.id.rl_dialog_shortplay_bg).width)
        assertEquals("夜班急诊", popup!!.findViewById<TextView>(R.id.tv_dialog_shortplay_title).text.toString())
        assertEquals("立即观看", popup!!.findViewById<TextView>(R.id.tv_dialog_shortplay_btn).text.toString())

        popup!!.findViewById<View>(R.id.ll_dialog_shortplay_btn).performClick()
        assertFalse(popup!!.isShowing)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("1002", started.getStringExtra("episodesId"))
        assertEquals("pop_theatre", started.getBundleExtra("videoInfo")!!.getString("from_scene"))
    }
}

package com.torbedor.app.shortvideo

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.eva.main.api.bean.TheaterExternalInfo
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.eva.main.impl.R
import com.torbedor.eva.main.impl.provider.MainProviderObj
import com.torbedor.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainPageJobsTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = TestBackend.start()
        IPrivacyProvider.insOrNull()!!.run { setPrivacyAgreed(true); setNetworkAllowed(true) }
    }

    @After
    fun stop() = server.stop()

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }

    private fun settle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun logged(text: String) = ShadowLog.getLogs().any { it.msg.contains(text) }

    @Test
    fun bottomTabsSwitchPagesReThemeTrackAndShowTheTheaterBubble() {
        val activity = launch()
        val root = activity.window.decorView
        val pager = root.findViewById<ViewPager2>(R.id.main_view_pager)
        val bar = root.findViewById<View>(R.id.tab_bottom_container)
        val labels = listOf(R.id.tab_rec_tv, R.id.tab_theater_tv, R.id.tab_collect_tv, R.id.tab_mine_tv)
            .map { root.findViewById<TextView>(it) }
        val containers = listOf(R.id.tab_rec_container, R.id.tab_theater_container, R.id.tab_collect_container, R.id.tab_mine_container)
        for ((tab, pageName) in listOf(3 to "我的页", 1 to "剧场", 0 to "推荐")) {
            ShadowLog.clear()
            root.findViewById<View>(containers[tab]).performClick()
            settle()
            assertEquals(tab, pager.currentItem)
            assertEquals((0..3).map { it == tab }, labels.map { it.isSelected })
            val color = ContextCompat.getColor(activity, if (tab == 0) R.color.color_1A1A1A else R.color.white)
            assertEquals(color, (bar.background as ColorDrawable).color)
            assertTrue(logged("click_mod_tabbar") && logged(pageName))
        }
        assertNotNull(root.findViewById<android.widget.ImageView>(R.id.tab_mine_iv).drawable)

        val dot = root.findViewById<TextView>(R.id.tab_theater_red_dot)
        IMainProvider.insOrNull()!!.updateTheaterExternalInfo(TheaterExternalInfo(display = "新剧"))
        settle()
        assertEquals("新剧", dot.text.toString())
        assertEquals(View.VISIBLE, dot.visibility)
        IMainProvider.insOrNull()!!.updateTheaterExternalInfo(TheaterExternalInfo(display = " "))
        settle()
        assertEquals(View.GONE, dot.visibility)
        IMainProvider.insOrNull()!!.updateTheaterExternalInfo(TheaterExternalInfo(display = "新剧"))
        root.findViewById<View>(R.id.tab_theater_container).performClick()
        settle()
        assertTrue(MainProviderObj.theaterExternalInfo.value!!.isTheaterBubbleShowed)

        ShadowLog.clear()
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle()
        assertTrue(logged("ad tasks for ${VisitorAccount.DEFAULT_VISITOR}"))
        VisitorAccount.signIn("visitor_20002")
        settle()
        assertTrue(logged("ad tasks for visitor_20002"))
    }

    @Test
    fun backTwiceExits() {
        val activity = launch()
        activity.onBackPressed()
        assertEquals("再次返回退出" + activity.getString(R.string.vest_app_name), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

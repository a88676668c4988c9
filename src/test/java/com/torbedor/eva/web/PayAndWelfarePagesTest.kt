package com.torbedor.eva.web

import android.content.Intent
import android.os.Looper
import android.view.View
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.eva.hoist.api.IHoistCfgProvider
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.eva.main.impl.view.FragmentContainerActivity
import com.torbedor.eva.mine.impl.R
import com.torbedor.shortplay.feed.impl.player.BackendRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The mine page's pay and welfare entries open their H5 pages through the web stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayAndWelfarePagesTest {
    @get:Rule
    val backend = BackendRule()

    private val opened = ArrayList<ActivityController<*>>()

    /** The quick-click guard keeps the last tap across tests, on a clock each test starts anew. */
    @Before
    fun forgetTheLastTap() {
        Class.forName("com.torbedor.base.bean.QuickClickKt").getDeclaredField("lastClickAt")
            .apply { isAccessible = true }.setLong(null, 0L)
    }

    /** Closes the pages: a page left open keeps listening to the account and the operation positions. */
    @After
    fun closePages() {
        forgetTheLastTap()
        opened.forEach { it.pause().stop().destroy() }
    }

    private val h5 get() = http().getHostPath(IHttp.Host.H5)

    private fun settle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /** The H5 pages the web stand-in was asked to open. */
    private fun h5Pages() = ShadowLog.getLogsForTag("WebProvider")
        .map { it.msg }.filter { it.startsWith("H5 page") }
        .map { it.substringAfter(": ").substringBefore(" title=") }

    private fun openMine(): MainActivity {
        IPrivacyProvider.insOrNull()!!.setPrivacyAgreed(true)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().also { opened += it }.get()
        settle()
        activity.findViewById<View>(com.torbedor.eva.main.impl.R.id.tab_mine_container).performClick()
        settle()
        ShadowLog.clear()
        return activity
    }

    @Test
    fun vipBlockAndRechargeOpenThePayPages() {
        val activity = openMine()
        activity.findViewById<View>(R.id.mine_vip_block).performClick()
        activity.findViewById<View>(R.id.mine_assets_recharge).performClick()
        assertEquals(listOf("$h5/paid-playlet/xianying/vip.html", "$h5/paid-playlet/xianying/recharge.html"), h5Pages())
    }

    @Test
    fun welfareEntryOpensTheH5WelfarePage() {
        val activity = openMine()
        activity.findViewById<View>(R.id.mine_service_welfare).performClick()
        val started = shadowOf(activity).nextStartedActivity
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, started).setup().also { opened += it }.get()
        assertEquals(listOf(h5 + IHoistCfgProvider.insOrNull()!!.getWelfarePath()), h5Pages())
        assertTrue(page.isFinishing)
    }
}

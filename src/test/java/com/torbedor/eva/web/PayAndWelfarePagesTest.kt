/*
 * Opens the mine tab through MineTestApp and taps its pay and welfare entries. It reads which H5
 * pages were asked for from log lines under the WebProvider tag. Logs are cleared right after the
 * tab opens, so only the pages the taps cause are compared. The welfare test also starts the
 * FragmentContainerActivity that the tap asked for and checks that it hands off and finishes.
 */
package com.torbedor.eva.web

import android.view.View
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.eva.hoist.api.IHoistCfgProvider
import com.torbedor.eva.main.impl.view.FragmentContainerActivity
import com.torbedor.eva.mine.MineTestApp
import com.torbedor.eva.mine.impl.R
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The mine page's pay and welfare entries open their H5 pages through the web stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayAndWelfarePagesTest {
    private val app = MineTestApp()

    @After
    fun tearDown() = app.stop()

    /**
     * This is a getter, so it is read each time it is used, after MineTestApp has set the server's
     * base URL.
     */
    private val h5 get() = http().getHostPath(IHttp.Host.H5)

    /** The H5 pages the web stand-in was asked to open. */
    private fun h5Pages() = ShadowLog.getLogsForTag("WebProvider")
        .map { it.msg }.filter { it.startsWith("H5 page") }
        .map { it.substringAfter(": ").substringBefore(" title=") }

    private fun openMine(): MainActivity {
        val activity = app.launch("visitor_10001")
        app.openMineTab(activity)
        // Drops the log lines from startup and opening the tab, so h5Pages sees only what the taps
        // cause.
        ShadowLog.clear()
        return activity
    }

    @Test
    fun vipBlockAndRechargeOpenThePayPages() {
        val activity = openMine()
        activity.findViewById<View>(R.id.mine_vip_block).performClick()
        activity.findViewById<View>(R.id.mine_assets_recharge).performClick()
        // Order matters: one page for each tap, the VIP block's page first and then recharge.
        assertEquals(listOf("$h5/paid-playlet/xianying/vip.html", "$h5/paid-playlet/xianying/recharge.html"), h5Pages())
    }

    @Test
    fun welfareEntryOpensTheH5WelfarePage() {
        val activity = openMine()
        activity.findViewById<View>(R.id.mine_service_welfare).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // Added to PlayerTestSupport.left so MineTestApp.stop closes this page along with the main
        // page.
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, started).setup().also { PlayerTestSupport.left += it }.get()
        assertEquals(listOf(h5 + IHoistCfgProvider.insOrNull()!!.getWelfarePath()), h5Pages())
        // The container has finished once it handed the welfare page to the web provider.
        assertTrue(page.isFinishing)
    }
}

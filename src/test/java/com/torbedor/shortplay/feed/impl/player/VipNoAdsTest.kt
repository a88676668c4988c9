package com.torbedor.shortplay.feed.impl.player

import com.torbedor.app.account.api.account
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VipNoAdsTest {
    /** The server's VIP user. */
    @get:Rule
    val backend = BackendRule("visitor_10002")

    @Test
    fun theServersVipUserIsVipAndThePlayerPageAsksForNoAds() {
        // The sign-in asked the server for the user's VIP state; the page is opened once it came.
        waitFor("the VIP state of the sign-in") { account().isVip }
        val opened = PlayerTestSupport.openPlay("1001", 1)
        val page = opened.page
        waitFor("the VIP state from the server") { page.viewModel?.vipStatusLiveData?.value == true }
        assertTrue(account().isVip)
        waitFor("3 s of the episode") { (page.videoSceneView?.pageView()?.player?.currentPosition ?: 0) >= 3000 }
        // Every ad load goes through the ad manager; the launcher's one-time collect preload asks whoever the user is.
        val loads = ShadowLog.getLogsForTag("CY_AdManager").map { it.msg }
            .filter { it.startsWith("load ") && "MARKET_USER_ECPM_COLLECT" !in it }
        assertEquals(emptyList<String>(), loads)
    }
}

/*
 * Tests the IMine provider through the main page. The mine tab's red dot and IMine's red-point
 * LiveData are checked for a user with unread messages and for one without. A launcher shortcut
 * intent for feedback must reach MineProvider by its route, which opens the feedback H5 URL
 * through IWebProvider; here IWebProvider is replaced by an object that records each URL.
 */
package com.torbedor.eva.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.app.shortvideo.shortcut.ShortCutManager
import com.torbedor.eva.main.impl.R
import com.torbedor.eva.mine.constant.MineUrls
import com.torbedor.eva.mine.provider.MineProvider
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.api.Router
import com.torbedor.shortplay.mine.api.provider.IMine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineProviderTest {
    /**
     * Adds a user named no_messages to the server data, with zero coins and a vip_expire of zero,
     * as the case without a red dot.
     */
    private val app = MineTestApp(mapOf("no_messages" to """{"coins": 0, "vip_expire": 0}"""))

    @After
    fun tearDown() = app.stop()

    private fun MainActivity.mineTabRedDot() = findViewById<View>(R.id.tab_mine_red_dot).visibility

    @Test
    fun mineTabRedDotFollowsTheUnreadMessagesThroughIMine() {
        val withMessage = app.launch("visitor_10001")
        waitUntil { withMessage.mineTabRedDot() == View.VISIBLE }
        assertEquals(true, IMine.insOrNull()!!.getRedPointVisibleStatus().value)

        val without = app.launch("no_messages")
        // The view and the LiveData are polled in one condition because either may update after
        // the other once the server answers.
        waitUntil { without.mineTabRedDot() == View.GONE && IMine.insOrNull()!!.getRedPointVisibleStatus().value == false }
    }

    @Test
    fun launcherShortcutReachesIMineByItsRoute() {
        val opened = ArrayList<String?>()
        Router.getInstance().registerProvider(IWebProvider.PATH, object : IWebProvider {
            override fun startToH5(url: String?, title: String?, showNav: Boolean) {
                opened.add(url)
            }

            override fun jumpToLogin(bundle: Bundle, isNeedUserInfo: Boolean, callback: IWebProvider.ProviderLoginCallback) = Unit
        })
        val shortcut = Intent(Intent.ACTION_MAIN).putExtra(ShortCutManager.SHORTCUT_PARAM_TARGET, ShortCutManager.SHORTCUT_ID_FEEDBACK)
        app.launch("visitor_10001", shortcut)
        assertTrue(IMine.insOrNull() is MineProvider)
        // Exactly one URL is expected, so the shortcut must open the feedback page once and
        // nothing else through startToH5.
        assertEquals(listOf(MineUrls.h5(MineUrls.PATH_FEEDBACK)), opened)
    }
}

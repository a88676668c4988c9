/*
 * Checks the mine tab's header for a signed-in visitor. It then replaces IWebProvider through the
 * Router with an object that only records login requests, launches a second page logged out, and
 * checks that tapping the avatar asks for sign-in exactly once and leaves the nickname empty.
 */
package com.torbedor.eva.mine

import android.os.Bundle
import android.view.View
import com.torbedor.eva.mine.impl.R
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.settle
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.api.Router
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineHeaderTest {
    private lateinit var app: MineTestApp

    @After
    fun tearDown() = app.stop()

    @Test
    fun headerShowsTheAccountAndALoggedOutTapGoesToSignIn() {
        app = MineTestApp()
        val activity = app.launch("visitor_10001")
        app.openMineTab(activity)
        waitUntil { activity.text(R.id.mine_user_info_nick) == "游客10001" }
        assertEquals("ID：visitor_10001", activity.text(R.id.mine_user_info_usr))

        val signIns = ArrayList<Bundle>()
        // This is registered after the first launch, so only the logged-out page's tap can reach
        // it; each jumpToLogin call adds its bundle to signIns.
        Router.getInstance().registerProvider(IWebProvider.PATH, object : IWebProvider {
            override fun startToH5(url: String?, title: String?, showNav: Boolean) = Unit
            override fun jumpToLogin(bundle: Bundle, isNeedUserInfo: Boolean, callback: IWebProvider.ProviderLoginCallback) {
                signIns.add(bundle)
            }
        })
        // An empty user name launches the page signed out, as MineTestApp.launch takes it.
        val loggedOut = app.launch("")
        app.openMineTab(loggedOut)
        loggedOut.findViewById<View>(R.id.mine_user_info_avatar).performClick()
        settle()
        assertEquals(1, signIns.size)
        assertEquals("", loggedOut.text(R.id.mine_user_info_nick))
    }
}

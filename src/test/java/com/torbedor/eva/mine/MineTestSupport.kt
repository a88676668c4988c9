package com.torbedor.eva.mine

import android.content.Intent
import android.os.SystemClock
import com.torbedor.base.bean.QUICK_CLICK_INTERVAL
import com.torbedor.base.bean.quickClickIntercept
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.api.Http
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.eva.main.impl.R
import com.torbedor.eva.mine.ui.fragment.mine.MineFragment
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.settle
import com.torbedor.stub.backend.BackendServer
import java.io.ByteArrayInputStream
import java.nio.file.Files
import java.nio.file.Paths
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric

/**
 * The replacement server with [users] added to its data file; [launch] starts the app on it as from
 * the launcher, privacy agreed, signed in as a user.
 */
class MineTestApp(users: Map<String, String> = emptyMap()) {
    val server: BackendServer

    init {
        val data = JsonParser.parseString(
            String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_DATA)), Charsets.UTF_8)
        ).asJsonObject
        users.forEach { (name, json) ->
            data.getAsJsonObject("users").add(name, JsonParser.parseString(json).asJsonObject as JsonObject)
        }
        server = BackendServer.start(0, ByteArrayInputStream(data.toString().toByteArray()))
        System.setProperty(Http.BASE_URL_PROPERTY, server.baseUrl())
        IPrivacyProvider.insOrNull()!!.setPrivacyAgreed(true)
    }

    /** Starts MainActivity with [intent], signed in as [user] ("" for logged out). */
    fun launch(
        user: String,
        intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
    ): MainActivity {
        VisitorAccount.signIn(user)
        // The quick-click guard keeps the last tap across tests: one tap, then a pause, frees the next.
        quickClickIntercept {}
        SystemClock.sleep(QUICK_CLICK_INTERVAL)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { PlayerTestSupport.left += it }.get().also { settle() }
    }

    /** Taps the bottom bar's mine tab: the page (tab 3) comes up. */
    fun openMineTab(activity: MainActivity): MineFragment {
        activity.findViewById<View>(R.id.tab_mine_container).performClick()
        settle()
        return activity.supportFragmentManager.findFragmentByTag("f3") as MineFragment
    }

    /** Closes the pages the test opened (a main page left alive refreshes its feed at a later test's sign-in) and stops the server. */
    fun stop() {
        PlayerTestSupport.closePages()
        server.stop()
    }
}

/** Lets the main looper and the network threads run until [done] holds (at most 5 s). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        settle()
        if (done()) {
            settle()
            return
        }
        Thread.sleep(20)
    }
    assertTrue("timed out", done())
}

fun FragmentActivity.text(id: Int): String =
    findViewById<android.widget.TextView>(id).text.toString()

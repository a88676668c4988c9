package com.torbedor.shortplay.feed.impl.player

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider.EpisodesFrom
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.ui.activity.EpisodesSetPlayActivity
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Opens a play the way the app does: the main page is started, IPlayerProvider.goEpisodesPlay asks for
 * the player page, and the page started is run until its episodes came from the server.
 * The backend (TestBackend.start) must run first.
 */
object PlayerTestSupport {
    class Opened(val controller: ActivityController<EpisodesSetPlayActivity>, val page: EpisodesDetailsFeedFragment) {
        val activity: EpisodesSetPlayActivity get() = controller.get()
    }

    fun openPlay(playId: String, order: Int, from: EpisodesFrom = EpisodesFrom.Push, info: android.os.Bundle? = null): Opened {
        Robolectric.buildActivity(MainActivity::class.java).setup().also { left += it }
        FeedProviderImpl.goEpisodesPlay(order, playId, info, null, from, null)
        return startedPlayer().also { opened ->
            waitFor("episodes of $playId") { !opened.page.viewModel?.dataSource?.value.isNullOrEmpty() }
        }
    }

    /** Brings up the player page the app asked for (a play tap, a deep link, a push), once it was asked for. */
    fun startedPlayer(): Opened {
        val controller = started(EpisodesSetPlayActivity::class.java).also { left += it }
        return Opened(controller, playerPage(controller.get()))
    }

    /** The player page [activity] hosts: the one it was opened with, or the one the system re-created. */
    fun playerPage(activity: EpisodesSetPlayActivity) =
        activity.supportFragmentManager.findFragmentByTag(EpisodesSetPlayActivity.PLAYER_PAGE) as EpisodesDetailsFeedFragment

    /** The next [type] activity started, brought up as the system would; pages started before it are passed over. */
    fun <T : android.app.Activity> started(type: Class<T>): ActivityController<T> {
        var intent: android.content.Intent? = null
        waitFor("${type.simpleName} started") {
            intent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Runs the main looper in steps of 50 ms (the player's clock and the network threads go on) until [done], for up to 10 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Lets [millis] of main-looper time pass, the network threads answering in between. */
    fun play(millis: Long) {
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            Thread.sleep(5)
            left -= 100
        }
    }

    /** Lets 300 ms of main-looper time pass, in three steps. */
    fun settle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /** The shown texts under [root], in layout order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The pages opened in this test, main pages included, for [closePages]. */
    internal val left = ArrayList<ActivityController<*>>()

    /**
     * Closes the pages opened in this test, last opened first; call it before the test ends. A page left resumed keeps
     * collecting the players' shared speed state, and a later test's update of that state would wait on it for good;
     * a main page left alive keeps its feed listening to the account, and refreshes it at a later test's sign-in.
     */
    fun closePages() {
        left.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        left.clear()
        play(100)
    }
}

/** Runs the backend stand-in around each test, with [visitor] signed in (none: the app's stored visitor); [restart] brings it back on its port. */
class BackendRule(private val visitor: String? = "visitor_10001") : org.junit.rules.ExternalResource() {
    lateinit var server: com.torbedor.stub.backend.BackendServer

    override fun before() {
        server = com.torbedor.app.net.TestBackend.start()
        visitor?.let { com.torbedor.app.account.impl.VisitorAccount.signIn(it) }
    }

    override fun after() {
        PlayerTestSupport.closePages()
        server.stop()
    }

    fun restart() {
        val port = java.net.URI(server.baseUrl()).port
        server = com.torbedor.app.net.TestBackend.start(port)
    }
}

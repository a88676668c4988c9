package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.eva.main.impl.R
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.settle
import com.torbedor.shortplay.operation.impl.OperationProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts the app as a launcher would, agrees to the privacy dialog and taps the theater tab. */
internal object TheaterTestSupport {
    fun openTheater(): Pair<MainActivity, ContentTabFragment> {
        // The operation provider is one per process: a theater popup an earlier test left open would hold its position.
        OperationProvider.OperationProviderImpl.dialogMap.clear()
        // So would the listeners of pages earlier tests left alive: each update would reach them all, and their requests flood the server.
        (OperationProvider.OperationProviderImpl::class.java.getDeclaredField("listeners")
            .apply { isAccessible = true }.get(OperationProvider.OperationProviderImpl) as MutableList<*>).clear()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().also { PlayerTestSupport.left += it }.get()
        settle()
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        settle()
        activity.findViewById<View>(R.id.tab_theater_container).performClick()
        var fragment: ContentTabFragment? = null
        waitFor { fragment = theaterFragment(activity); fragment?.view != null }
        return activity to fragment!!
    }

    private fun theaterFragment(activity: MainActivity): ContentTabFragment? =
        activity.supportFragmentManager.fragments
            .filterIsInstance<ContentTabFragment>().firstOrNull()

    /** Runs the main looper (the server answers on other threads) until [done], for up to 10 s. */
    fun waitFor(what: () -> Any? = { null }, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out: ${what()}")
    }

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
}

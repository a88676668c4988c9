/*
 * Opens the main page through a deep link naming play 9999, which the test server refuses, and
 * checks that the refusal reaches the player page as an error state instead of crashing a thread.
 * A process-wide default uncaught-exception handler collects anything thrown on any thread during
 * the run. The finally block puts the earlier handler back so later tests in the same process keep
 * theirs. BackendRule supplies the server for the length of the test.
 */
package com.torbedor.shortplay.feed.impl.player

import android.content.Intent
import android.net.Uri
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.eva.main.api.provider.IPrivacyProvider
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class UnknownPlayTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun aDeepLinkToAnUnknownPlayReachesThePageAsTheServersErrorAndNoThreadThrows() {
        val thrown = Collections.synchronizedList(ArrayList<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Installed before the activity is built, so exceptions from threads started during setup
        // are caught too; the list is synchronized because other threads add to it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
        try {
            // Both flags are set before the activity exists, so the page starts with them already
            // in place; the !! fails the test if no privacy provider is registered.
            IPrivacyProvider.insOrNull()!!.run { setPrivacyAgreed(true); setNetworkAllowed(true) }
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("xianying://xianying.client?short_play_id=9999"))
            // The built controller is added to PlayerTestSupport.left; this test does not drive it
            // any further.
            Robolectric.buildActivity(MainActivity::class.java, link).setup().also { PlayerTestSupport.left += it }
            val page = PlayerTestSupport.startedPlayer().page
            // The episode list's refusal ("短剧不存在") reaches the page's load events as an error.
            waitFor("the server's error on the page") { page.datasourceMaxState == 20 }
            // The page's checkout and unlock lookups get the same refusal, and answer none.
            waitFor("the refused lookups") {
                // An exception ends the wait at once, so the assertion below reports it instead of
                // a timeout.
                if (thrown.isNotEmpty()) return@waitFor true
                val refused = ShadowLog.getLogsForTag("Requests").map { it.msg }
                // Both URLs must each appear in a Requests log line together with 1202016; either
                // one alone keeps the wait going.
                refused.any { CheckOutRepository.URL_CHECKOUT in it && "1202016" in it } &&
                    refused.any { CheckOutRepository.URL_UNLOCK_INFO in it && "1202016" in it }
            }
            assertEquals(emptyList<Throwable>(), thrown.toList())
        } finally {
            // Restored even when an assertion fails, so the handler never leaks into the next
            // test.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}

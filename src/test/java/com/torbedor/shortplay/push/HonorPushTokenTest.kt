/*
 * Launches the main activity with a launcher intent, agrees to the privacy dialog, and follows the
 * push token from there. The service intent Robolectric recorded must target
 * MyHonorMessageService, and the service is then run with that intent. The token the intent
 * carries must end up stored by the test server for visitor_10001 on the honor channel. The server
 * is started and stopped in try/finally.
 */
package com.torbedor.shortplay.push

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.torbedor.app.net.TestBackend
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.shortplay.push.impl.honor.MyHonorMessageService
import com.torbedor.stub.backend.BackendState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HonorPushTokenTest {

    @Test
    fun theTokenHonorPushGivesTheMessageServiceReachesTheServer() {
        val server = TestBackend.start()
        try {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

            // Push.init started Honor push with auto token; the SDK hands the token to the declared service.
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
            assertEquals(MyHonorMessageService::class.java.name, started.component!!.className)
            // Robolectric records started services without running them; building the service from
            // the recorded intent and calling startCommand delivers the token.
            Robolectric.buildService(MyHonorMessageService::class.java, started).create().startCommand(0, 1)

            val token = started.getStringExtra("push_token")
            assertNotNull(token)
            var registered: String? = null
            // The registration reaches the server on another thread, so the store is polled up to
            // 50 times, 100 ms apart (about 5 s), before the comparison.
            for (i in 0 until 50) {
                registered = BackendState.pushToken(server, "visitor_10001", "honor")
                if (registered != null) break
                Thread.sleep(100)
            }
            assertEquals(token, registered)
        } finally {
            server.stop()
        }
    }
}

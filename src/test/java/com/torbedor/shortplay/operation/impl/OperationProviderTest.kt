/*
 * Tests the operation provider's theatre popup position against the test backend. A started
 * MainActivity makes the provider fetch the strategy. The test then shows the dialog through
 * showOperationDialog, clicks its button, and checks the listener's onJump and onDismiss, the
 * click_window track log, and that the dialog has closed. A second show request made right after
 * is refused. setUp clears the process-wide dialogMap before each test, and tearDown stops the
 * server.
 */
package com.torbedor.shortplay.operation.impl

import android.os.Looper
import android.view.View
import com.torbedor.app.net.TestBackend
import com.torbedor.app.net.waitFor
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.app.track.ITrackable
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.shortplay.operation.api.data.Material
import com.torbedor.stub.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OperationProviderTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        // The provider is one per process: a dialog an earlier test left open would hold the position.
        OperationProvider.OperationProviderImpl.dialogMap.clear()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theatreDialogShowsJumpsOnClickAndKeepsItsInterval() {
        val provider = IOperationProvider.insOrNull()!!
        val pos = OperationConst.position.POP_THEATRE.value
        // The main page polls every position while it is started.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Until the server's answer arrives, getStrategyForOperationPos returns null, and the show
        // request below depends on that strategy.
        waitFor("the strategy") { provider.getStrategyForOperationPos(pos) != null }

        var jumped: Material? = null
        var dismissed = false
        val listener = object : OperationConst.OnOperationEventListener {
            override fun onJump(material: Material) {
                jumped = material
            }

            override fun onDismiss() {
                dismissed = true
            }
        }
        // true means the provider accepted the request; the dialog appears later on the main
        // looper, hence the wait below.
        assertTrue(provider.showOperationDialog(activity, pos, object : ITrackable {}, null, listener))
        // The lambda re-reads the shown dialogs on each call and picks the last one whose layout
        // has the short-play background view.
        val operationDialog = { ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.iv_dialog_shortplay_bg) != null } }
        waitFor("the dialog") { operationDialog()?.isShowing == true }

        val dialog = operationDialog()!!
        // A short-play material with a cover and no full image: the title card.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.rl_dialog_shortplay_bg).visibility)
        dialog.findViewById<View>(R.id.ll_dialog_shortplay_btn).performClick()
        // idle lets work the click queued on the main looper run before the listener's results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1002", jumped?.short_play_id)
        assertTrue(ShadowLog.getLogsForTag("track").any { it.msg.startsWith("click_window") && it.msg.contains("推剧弹窗") })
        assertFalse(dialog.isShowing)
        assertTrue(dismissed)
        // The position's materials are still there after the dialog has closed.
        assertNotNull(provider.getMaterialsForOperationPos(pos))
        // Closed just now: the strategy's 10-minute interval keeps the next one back.
        assertFalse(provider.showOperationDialog(activity, pos, object : ITrackable {}, null, listener))
    }
}

/*
 * Builds VideoUnlockDialogFragment from the unlock offer the test backend returns for play 1001.
 * It checks the button text, then checks that pressing back calls onClose once and removes the
 * fragment. The server is started and stopped by hand in try/finally instead of through
 * BackendRule.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torbedor.app.net.TestBackend
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoUnlockDialogFragmentTest {
    @Test
    fun theOfferShowsItsTierAndBackClosesItLikeTheCloseIcon() {
        val server = TestBackend.start()
        try {
            val offer = runBlocking { CheckOutRepository.getUnlockInfo("1001") }
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            var closed = 0
            // onClose increments a counter, so the later check for exactly 1 also catches a close
            // path that runs twice.
            val dialog = VideoUnlockDialogFragment(offer, 12, 5, onWatchVideo = {}, onClose = { closed++ })
            dialog.show(activity.supportFragmentManager, "video_unlock")
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("看1个视频解锁2集", dialog.requireView().findViewById<TextView>(R.id.tv_video_unlock_btn).text.toString())
            // Back is sent to the dialog itself, the same path a system back press takes while the
            // dialog is showing.
            dialog.requireDialog().onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, closed)
            assertFalse(dialog.isAdded)
        } finally {
            server.stop()
        }
    }
}

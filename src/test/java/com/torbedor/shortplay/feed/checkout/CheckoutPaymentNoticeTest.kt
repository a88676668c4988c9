/*
 * Opens play 1001's recharge cashier on a fresh backend, waits until the panel's rechargeTips has
 * loaded, and taps the tips link. It then checks the payment notice that opens in the panel's
 * child fragment manager: its text must hold the tips, one a line, and its button must remove it.
 * The backend is stopped in finally, so a failed assertion still shuts it down.
 */
package com.torbedor.shortplay.feed.checkout

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.net.TestBackend
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.ui.fragment.CheckoutDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.CheckoutPaymentNoticeDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.vm.CheckoutNormalViewModel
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
class CheckoutPaymentNoticeTest {

    /** The recharge cashier's notice link opens the payment notice with the server's tips, one a line; its button closes it. */
    @Test
    fun noticeLinkShowsTheServersTips() {
        val server = TestBackend.start()
        try {
            val bean = runBlocking { CheckOutRepository.getCheckOutInfo("1001") }!!
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val vm = ViewModelProvider(activity)[CheckoutNormalViewModel::class.java]
            val panel = CheckoutDialogFragment(bean, "100", vm, {}, {})
            panel.show(activity.supportFragmentManager, "checkout")
            // Up to 100 rounds: idle first so a finished request can deliver, check, then sleep 50
            // ms; about 5 s in all.
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (panel.rechargeTips != null) break
                Thread.sleep(50)
            }
            panel.dialog!!.window!!.decorView.findViewById<TextView>(R.id.tv_checkout_normal_pay_tips).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The notice is looked up by tag in the panel's own child fragment manager, not the
            // activity's.
            val notice = panel.childFragmentManager.findFragmentByTag("CheckoutPaymentNoticeDialogFragment") as CheckoutPaymentNoticeDialogFragment
            val view = notice.requireView()
            assertEquals("充值的金币仅限本应用内使用。\n未成年人请在监护人同意后充值。", view.findViewById<TextView>(R.id.c).text.toString())
            view.findViewById<TextView>(R.id.b).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // After its button and an idle, the notice must no longer be attached.
            assertFalse(notice.isAdded)
        } finally {
            server.stop()
        }
    }
}

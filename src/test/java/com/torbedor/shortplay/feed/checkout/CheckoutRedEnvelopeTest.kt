/*
 * Shows the VIP cashier twice on one view model. The first panel is dismissed right after its
 * first idle, then 600 ms pass, longer than the 500 ms envelope delay, to prove no envelope
 * appears and nothing crashes. The second panel stays open past the delay, so the envelope shows
 * with its countdown. Closing the envelope must reselect the default card and record that card's
 * tier and a countdown total in CheckOutKVStorage.
 */
package com.torbedor.shortplay.feed.checkout

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.shortplay.feed.api.bean.tierId
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.pay.CheckoutEvent
import com.torbedor.shortplay.feed.impl.player.data.CheckOutKVStorage
import com.torbedor.shortplay.feed.impl.player.ui.dialog.CheckoutRedEnvelopeDialog
import com.torbedor.shortplay.feed.impl.player.ui.fragment.CheckoutDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.vm.CheckoutNormalViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CheckoutRedEnvelopeTest {

    /**
     * The VIP cashier of play 1001, whose answer turns the surprise red envelope on: the envelope shows, with its countdown, 500 ms after the panel
     * opens; closing it selects the default card again and starts its discount countdown. A panel closed within
     * those 500 ms shows no envelope and does not crash.
     */
    @Test
    fun redEnvelopeShowsAndReselectsTheDefaultCard() {
        val server = TestBackend.start()
        try {
            VisitorAccount.signIn("visitor_10004") // the VIP cashier, where the server's answer carries the envelope
            val bean = runBlocking { CheckOutRepository.getCheckOutInfo("1001") }!!
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val vm = ViewModelProvider(activity)[CheckoutNormalViewModel::class.java]
            val main = shadowOf(Looper.getMainLooper())

            // The second constructor argument is "0" here for both panels.
            val closedEarly = CheckoutDialogFragment(bean, "0", vm, {}, {})
            closedEarly.show(activity.supportFragmentManager, "early")
            main.idle()
            closedEarly.dismiss()
            main.idleFor(Duration.ofMillis(600))
            // The latest dialog may be the dismissed panel's; only its not being an envelope is
            // checked.
            assertTrue(ShadowDialog.getLatestDialog() !is CheckoutRedEnvelopeDialog)

            val panel = CheckoutDialogFragment(bean, "0", vm, {}, {})
            panel.show(activity.supportFragmentManager, "checkout")
            main.idleFor(Duration.ofMillis(600))
            val envelope = ShadowDialog.getLatestDialog()
            assertTrue(envelope is CheckoutRedEnvelopeDialog && envelope.isShowing)
            assertTrue(envelope.findViewById<View>(R.id.layout_red_envelope_countdown).isShown)
            // Selecting the first item beforehand makes the reselection on close observable, since
            // the default card is item 1.
            vm.selectItem(bean.item_list!![0], false, 0)
            envelope.findViewById<ImageView>(R.id.iv_close).performClick()
            main.idle()
            val selected = vm.checkoutEvent.value as CheckoutEvent.SelectItem
            // Position 1 is the default card, the same item whose tierId is checked next.
            assertEquals(1, selected.position)
            assertEquals(bean.item_list!![1].tierId(), CheckOutKVStorage.getPlayerCheckoutDiscountLastTierId())
            // 600_000 ms is a ten-minute countdown total.
            assertEquals(600_000L, CheckOutKVStorage.getPlayerCheckoutDiscountCountdownTotalDurationMillis())
        } finally {
            server.stop()
        }
    }
}

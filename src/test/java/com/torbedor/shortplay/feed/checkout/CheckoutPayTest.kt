package com.torbedor.shortplay.feed.checkout

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.net.TestBackend
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.pay.CheckoutEvent
import com.torbedor.shortplay.feed.impl.player.ui.fragment.CheckoutDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.vm.CheckoutNormalViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckoutPayTest {

    /** The recharge cashier of play 1001: its grid, then paying the selected gear ends unpaid (billing stand-in). */
    @Test
    fun payingTheSelectedGearEndsUnpaid() {
        val server = TestBackend.start()
        try {
            val bean = runBlocking { CheckOutRepository.getCheckOutInfo("1001") }!!
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val vm = ViewModelProvider(activity)[CheckoutNormalViewModel::class.java].apply { playId = "1001" }
            val panel = CheckoutDialogFragment(bean, "100", vm, {}, {})
            panel.show(activity.supportFragmentManager, "checkout")
            shadowOf(Looper.getMainLooper()).idle()
            val root = panel.dialog!!.window!!.decorView
            assertEquals("其他支付方式", root.findViewById<TextView>(R.id.tv_checkout_normal_pay_toggle).text.toString())
            // What CheckoutFragment does on a SelectItem event: the grid selected its default gear.
            panel.refreshSelectItem(vm.checkoutEvent.value as CheckoutEvent.SelectItem)
            root.findViewById<TextView>(R.id.tv_checkout_normal_pay_btn).performClick()
            var event = vm.checkoutEvent.value
            for (i in 0 until 200) {
                if (event is CheckoutEvent.PayFail) break
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                event = vm.checkoutEvent.value
            }
            assertTrue("no pay failure: $event", event is CheckoutEvent.PayFail)
            assertTrue((event as CheckoutEvent.PayFail).orderId.isNotEmpty())
            assertEquals("6001", event.code)
        } finally {
            server.stop()
        }
    }
}

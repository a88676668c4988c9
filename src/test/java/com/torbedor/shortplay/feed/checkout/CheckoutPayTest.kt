/*
 * Tests the recharge cashier's pay button against a fresh test backend, with the server kept in
 * the companion so the PayTask shadow can reach it. payDefaultGear fetches play 1001's cashier
 * info and shows the panel in a bare FragmentActivity. It selects the default gear, presses pay,
 * then polls the view model's checkoutEvent until PayFail or PaySuccess appears. Unshadowed, the
 * order stays unpaid and the balance stays at 100. With PaidPayTask, payV2 marks the order paid on
 * the server first, so the flow reports success and coins rise.
 */
package com.torbedor.shortplay.feed.checkout

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.alipay.sdk.app.PayTask
import com.torbedor.app.net.TestBackend
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.pay.CheckoutEvent
import com.torbedor.shortplay.feed.impl.pay.OrderType
import com.torbedor.shortplay.feed.impl.player.ui.fragment.CheckoutDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.vm.CheckoutNormalViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.EpisodesRepository
import com.torbedor.stub.backend.BackendServer
import com.torbedor.stub.backend.BackendState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
class CheckoutPayTest {
    /**
     * JUnit builds a new instance per test, so this initializer points running at the server of
     * the test now running.
     */
    private val server = TestBackend.start().also { running = it }

    @After
    fun tearDown() = server.stop()

    /** Pays the default gear of play 1001's recharge cashier and waits for the pay result. */
    private fun payDefaultGear(): CheckoutEvent? {
        // runBlocking fetches the cashier info synchronously; the !! fails the test if the server
        // gave none.
        val bean = runBlocking { CheckOutRepository.getCheckOutInfo("1001") }!!
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity)[CheckoutNormalViewModel::class.java].apply { playId = "1001" }
        val panel = CheckoutDialogFragment(bean, "100", vm, {}, {})
        panel.show(activity.supportFragmentManager, "checkout")
        // Idling lets the dialog be created and laid out before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = panel.dialog!!.window!!.decorView
        assertEquals("其他支付方式", root.findViewById<TextView>(R.id.tv_checkout_normal_pay_toggle).text.toString())
        // What CheckoutFragment does on a SelectItem event: the grid selected its default gear.
        panel.refreshSelectItem(vm.checkoutEvent.value as CheckoutEvent.SelectItem)
        root.findViewById<TextView>(R.id.tv_checkout_normal_pay_btn).performClick()
        var event = vm.checkoutEvent.value
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round so posted
        // results reach the view model; whatever event is last is returned, even if no result
        // came.
        for (i in 0 until 200) {
            if (event is CheckoutEvent.PayFail || event is CheckoutEvent.PaySuccess) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            event = vm.checkoutEvent.value
        }
        return event
    }

    /**
     * Reads the balance by fetching episode 1 of play 1001 and taking its virtual_account total.
     */
    private fun coins() = runBlocking {
        EpisodesRepository().getEpisodesVideoItems(hashMapOf("play_id" to "1001", "start_id" to "1", "end_id" to "1"), null)!!
            .virtual_account!!.totalAmount
    }

    /** The billing stand-in leaves the order unpaid: a pay failure with the order, no coins. */
    @Test
    fun payingTheSelectedGearEndsUnpaid() {
        val event = payDefaultGear()
        assertTrue("no pay failure: $event", event is CheckoutEvent.PayFail)
        assertTrue((event as CheckoutEvent.PayFail).orderId.isNotEmpty())
        // 100 is the balance the backend starts with, so an unpaid order must leave it unchanged.
        assertEquals(100, coins())
    }

    /** Billing set to paid (here only): the order's status turns paid, PaySuccess comes, the coins arrive. */
    @Test
    @Config(shadows = [PaidPayTask::class], instrumentedPackages = ["com.alipay.sdk.app"])
    fun paidOrderSucceeds() {
        val event = payDefaultGear()
        assertTrue("no pay success: $event", event is CheckoutEvent.PaySuccess)
        assertEquals(OrderType.RECHARGE, (event as CheckoutEvent.PaySuccess).orderType)
        // Any rise over the starting 100 shows the paid recharge reached the account.
        assertTrue(coins() > 100)
    }

    /** A billing service that pays every order and tells the server. */
    @Implements(PayTask::class)
    class PaidPayTask {
        /**
         * Replaces payV2 and marks the order paid on the running backend. The order id is the text
         * between "order_id=" and the next '&'; for example "a=1&order_id=42&b=2" gives "42".
         */
        @Implementation
        fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
            BackendState.orderPaid(running, orderInfo.substringAfter("order_id=").substringBefore('&'))
            return mapOf("resultStatus" to "9000", "memo" to "")
        }
    }

    companion object {
        /**
         * Set by the test's property initializer before any shadow runs, so the static shadow can
         * reach the live server.
         */
        lateinit var running: BackendServer
    }
}

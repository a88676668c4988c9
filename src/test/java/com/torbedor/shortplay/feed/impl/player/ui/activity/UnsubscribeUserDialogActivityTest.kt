/*
 * Tests the popup page shown to a user who ended an automatic renewal: its offer texts and price,
 * a countdown that ticks with the main looper, a payment that fails without finishing the page,
 * and the retention dialog that the close button opens. popup() builds the main page, fetches the
 * offer from the test backend, lets UnsubscribeUserDialogActivity.startShowDialog issue its
 * intent, and builds the activity from that captured intent, so the page starts the way the app
 * starts it. Other tests check that the dialog survives a re-creation and that the shadow
 * container around the gear tip lays out its child again.
 */
package com.torbedor.shortplay.feed.impl.player.ui.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.TestBackend
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.data.CheckOutKVStorage
import com.torbedor.shortplay.feed.impl.player.ui.dialog.UnsubscribeUserDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.view.ShadowViewContainer
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.stub.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UnsubscribeUserDialogActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start()
        VisitorAccount.signIn("visitor_10003") // ended an automatic renewal
        // The popup's showing flag is one per process: an earlier test's main page may have asked for one it never opened.
        UnsubscribeUserDialogActivity.isShowing = false
    }

    @After
    fun tearDown() = server.stop()

    /** The popup's page, started as the main page asks for it, with the offer shown. */
    private fun popup() = run {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The !! fails the test if the server returns no popup data.
        val bean = runBlocking { CheckOutRepository.getUnsubscribeUserDialogData() }!!
        bean.show_retention_popup = true // this offer also keeps the user with a retention popup
        UnsubscribeUserDialogActivity.startShowDialog(main, bean)
        // Robolectric records the started intent without starting anything, so the page is built
        // from it by hand on the next line.
        val intent = shadowOf(main.application).nextStartedActivity
        // Idling after setup lets the dialog fragment's queued work run before any of its views
        // are read.
        Robolectric.buildActivity(UnsubscribeUserDialogActivity::class.java, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Finds the dialog by its fragment tag; the cast fails if no such fragment is there.
     */
    private fun UnsubscribeUserDialogActivity.dialog() =
        supportFragmentManager.findFragmentByTag("UnsubscribeUserDialogFragment") as UnsubscribeUserDialogFragment

    @Test
    fun popupShowsOfferAndCountdownAndPaymentStaysUnpaid() {
        val activity = popup().get()
        val dialog = activity.dialog()
        val root = dialog.requireView()
        fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
        assertEquals(
            listOf("会员限时回归价", "开通会员，全剧免费看", "会员期间全站短剧畅看，无广告打扰", "限时特惠", "立即开通"),
            listOf(R.id.tv_unsubscribe_user_title, R.id.tv_unsubscribe_user_sub_title, R.id.tv_unsubscribe_user_sub_desc,
                R.id.tv_unsubscribe_user_retention_gear_tip, R.id.tv_unsubscribe_user_pay_btn).map(::text)
        )
        assertEquals("12", text(R.id.tv_unsubscribe_user_price))
        // The minute and second fields read 19:59 before any time has passed.
        assertEquals("19:59", text(R.id.tv_unsubscribe_user_count_down_minute) + ":" + text(R.id.tv_unsubscribe_user_count_down_second))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One second of looper time moves the second field from 59 to 58.
        assertEquals("58", text(R.id.tv_unsubscribe_user_count_down_second))
        // Showing the popup counted exactly one show in storage.
        assertEquals(1, CheckOutKVStorage.getUnsubscribeUserPayDialogShowTimes())

        root.findViewById<TextView>(R.id.tv_unsubscribe_user_pay_btn).performClick()
        val end = System.currentTimeMillis() + 5000
        // The payment answer arrives off the main thread, so the loop idles the looper and sleeps
        // until a toast starting with the payment-failed text appears, failing after 5 s.
        while (ShadowToast.getTextOfLatestToast()?.startsWith("支付失败") != true) {
            check(System.currentTimeMillis() < end) { "no payment answer" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A failed payment leaves the page open.
        assertTrue(!activity.isFinishing)

        // With show_retention_popup set in popup(), the close delegate opens the retention dialog
        // instead of finishing the page.
        root.findViewById<android.view.View>(R.id.iv_unsubscribe_user_close_delegate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val retention = activity.supportFragmentManager.findFragmentByTag("UnsubscribeUserRetentionDialogFragment")!!.requireView()
        assertEquals("真的要放弃最大优惠吗？", retention.findViewById<TextView>(R.id.tv_unsubscribe_retention_title).text.toString())
        // The retention countdown still shows 19 minutes.
        assertEquals("19", retention.findViewById<TextView>(R.id.tv_unsubscribe_retention_count_down_minute).text.toString())
        assertTrue(!activity.isFinishing)
        retention.findViewById<android.view.View>(R.id.iv_unsubscribe_retention_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the retention dialog is what finally finishes the page.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPopupReCreatedWithItsPageKeepsItsOfferAndItsClose() {
        val page = popup()
        page.recreate() // a configuration change: the system re-creates the page and the dialog it held
        shadowOf(Looper.getMainLooper()).idle()
        val activity = page.get()
        // Exactly one dialog fragment after re-creation; a second copy would mean the page showed
        // it again on top of the restored one.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is UnsubscribeUserDialogFragment })
        val root = activity.dialog().requireView()
        // The price is still shown, so the offer comes back with the restored fragment.
        assertEquals("12", root.findViewById<TextView>(R.id.tv_unsubscribe_user_price).text.toString())
        root.findViewById<View>(R.id.iv_unsubscribe_user_close_delegate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("UnsubscribeUserRetentionDialogFragment") != null)
    }

    /** The gear tip's shadow box: its tip moves to the edge when the shadow goes, and takes a child with another layout's params. */
    @Test
    fun theGearTipBoxLaysItsTipOutAnewWhenItsShadowOrChildChanges() {
        // The shadow box wrapping the gear tip, taken from a freshly shown popup.
        val box = popup().get().dialog().requireView().findViewById<ShadowViewContainer>(R.id.tv_unsubscribe_user_retention_gear_tip_shadow)
        val tip = box.getChildAt(0)
        assertTrue(tip.left > 0) // inside the shadow's inset
        box.setDrawShadow(false)
        shadowOf(Looper.getMainLooper()).idle()
        // Without the shadow, the tip moves to the left edge.
        assertEquals(0, tip.left)
        box.removeView(tip)
        // The child comes back with FrameLayout params, not the box's own kind; after layout it
        // must span the box's full width.
        box.addView(tip, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(box.width, tip.width)
    }
}

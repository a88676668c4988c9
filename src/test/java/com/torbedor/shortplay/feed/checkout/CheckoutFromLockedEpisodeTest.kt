package com.torbedor.shortplay.feed.checkout

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.api.provider.feedCfgOrNull
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.BackendRule
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport
import com.torbedor.shortplay.feed.impl.player.PlayerTestSupport.waitFor
import com.torbedor.shortplay.feed.impl.player.retention.RetentionBenefitDialog
import com.torbedor.shortplay.feed.impl.player.ui.dialog.CheckoutRedEnvelopeDialog
import com.torbedor.shortplay.feed.impl.player.retention.RetentionCancelPayDialog
import com.torbedor.shortplay.feed.impl.player.ui.fragment.CheckoutDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.CheckoutFragment
import com.torbedor.utils.config.CommonConfig
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Each job starts on a locked episode whose page shows its unlock block; automatic unlocking is off, so the button does it. */
@RunWith(RobolectricTestRunner::class)
class CheckoutFromLockedEpisodeTest {
    @get:Rule
    val backend = BackendRule(visitor = null)

    private fun openLocked(user: String, playId: String, order: Int): PlayerTestSupport.Opened {
        VisitorAccount.signIn(user)
        CommonConfig.setBoolean("autolock", false)
        val opened = PlayerTestSupport.openPlay(playId, order)
        clickUnlock(opened)
        return opened
    }

    /** Taps the shown "解锁本集" button of the page. */
    private fun clickUnlock(opened: PlayerTestSupport.Opened) =
        waitForView(opened.page.requireView(), R.id.tv_unlock).performClick()

    private fun waitForView(root: View, id: Int): View {
        var found: View? = null
        fun find(v: View) {
            if (v.id == id && v.isShown) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        waitFor("view shown") { find(root); found != null }
        return found!!
    }

    private fun episode(opened: PlayerTestSupport.Opened, order: Int) =
        opened.page.viewModel!!.dataSource.value!!.filterIsInstance<ExternalVideoModel>().first { it.collectionInfo?.order == order }

    /** The checkout host on the page (a closed one stays in the back stack, no longer added). */
    private fun checkout(opened: PlayerTestSupport.Opened) =
        opened.page.childFragmentManager.fragments.filterIsInstance<CheckoutFragment>().singleOrNull()

    private fun panel(opened: PlayerTestSupport.Opened): CheckoutDialogFragment {
        var panel: CheckoutDialogFragment? = null
        waitFor("the pay panel") {
            panel = checkout(opened)?.childFragmentManager?.findFragmentByTag("checkoutDialogFragment") as? CheckoutDialogFragment
            panel?.dialog?.isShowing == true
        }
        return panel!!
    }

    /** Enough coins: the button buys the episode, the server takes its price and the episode plays. */
    @Test
    fun unlockButtonBuysTheEpisodeWithCoins() {
        val opened = openLocked("visitor_10001", "1001", 5)
        waitFor("episode 5 bought") { episode(opened, 5).canPlay == 1 }
        waitFor("episode 5 playing") { opened.page.videoSceneView!!.pageView().controller().player()?.isPlaying == true }
        waitFor("the balance less its price") { opened.page.viewModel!!.virtualAccountBeanLiveData.value?.total_amount?.toInt() == 70 }
        assertNull(checkout(opened))
    }

    /** Too few coins: the checkout host in fl_checkout shows the recharge grid with the episode's price and the balance. */
    @Test
    fun tooFewCoinsOpensTheRechargePanel() {
        val opened = openLocked("visitor_10003", "1001", 5)
        val root = panel(opened).dialog!!.window!!.decorView
        assertEquals(R.id.fl_checkout, (checkout(opened)!!.requireView().parent as View).id)
        val grid = root.findViewById<RecyclerView>(R.id.rv_checkout_normal_pay_list)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertTrue(grid.adapter!!.itemCount > 0)
        assertEquals("解锁本集：30 映币", root.findViewById<TextView>(R.id.tv_checkout_normal_current_price).text.toString())
        assertEquals("账户余额：0 映币", root.findViewById<TextView>(R.id.tv_checkout_normal_user_balance).text.toString())
        waitFor("the default gear's pay label") { root.findViewById<TextView>(R.id.tv_checkout_normal_pay_btn).text.toString() == "立即充值" }
        assertEquals(2, episode(opened, 5).canPlay)
    }

    /**
     * The VIP cashier (a horizontal card list), its red envelope closed first: a failed payment offers to pay again; closing the panel
     * offers the VIP retention, once a day; the next close just ends the checkout.
     */
    @Test
    fun vipCashierRetentionOnPayFailureAndClose() {
        val opened = openLocked("visitor_10004", "1001", 5)
        var root = panel(opened).dialog!!.window!!.decorView
        val list = root.findViewById<RecyclerView>(R.id.rv_checkout_vip_pay_list)
        assertEquals(RecyclerView.HORIZONTAL, (list.layoutManager as LinearLayoutManager).orientation)
        waitFor("the red envelope") { ShadowDialog.getLatestDialog() is CheckoutRedEnvelopeDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_close).performClick()
        waitFor("the default card's pay label") { root.findViewById<TextView>(R.id.tv_checkout_vip_pay_btn).text.toString() == "立即开通" }
        root.findViewById<View>(R.id.ll_checkout_vip_pay_btn).performClick()
        waitFor("cancel-pay retention") { ShadowDialog.getLatestDialog() is RetentionCancelPayDialog }
        click(ShadowDialog.getLatestDialog(), "放弃支付")
        root.findViewById<View>(R.id.iv_checkout_vip_close).performClick()
        val retention = ShadowDialog.getLatestDialog() as RetentionBenefitDialog
        assertTrue(PlayerTestSupport.texts(retention.window!!.decorView).contains("开通会员仅需12元，7天全剧免费看"))
        click(retention, "残忍离开")
        waitFor("checkout removed") { checkout(opened) == null }

        clickUnlock(opened)
        root = panel(opened).dialog!!.window!!.decorView
        root.findViewById<View>(R.id.iv_checkout_vip_close).performClick()
        waitFor("checkout removed again") { checkout(opened) == null }
        assertTrue(ShadowDialog.getLatestDialog() !is RetentionBenefitDialog)
        assertEquals(2, episode(opened, 5).canPlay)
    }

    /** A configuration change with the checkout open: the page comes back, and its checkout with a pay panel. */
    @Test
    fun aCheckoutOpenWhenThePageIsReCreatedComesBack() {
        val opened = openLocked("visitor_10003", "1001", 5)
        panel(opened)
        opened.controller.recreate() // the system re-creates the page and the checkout it held
        val page = PlayerTestSupport.playerPage(opened.activity)
        waitFor("a pay panel on the new page") {
            page.childFragmentManager.fragments.filterIsInstance<CheckoutFragment>().any {
                (it.childFragmentManager.findFragmentByTag("checkoutDialogFragment") as? CheckoutDialogFragment)?.dialog?.isShowing == true
            }
        }
    }

    /** Closing the coin checkout unpaid (its retention left) offers the ad unlock, its card at the window's full width. */
    @Test
    fun closingTheCheckoutOffersTheAdUnlock() {
        val opened = openLocked("visitor_10003", "1003", 7)
        panel(opened).dialog!!.window!!.decorView.findViewById<View>(R.id.iv_checkout_normal_close).performClick()
        (ShadowDialog.getLatestDialog() as? RetentionBenefitDialog)?.let { click(it, "残忍离开") }
        var offer: android.app.Dialog? = null
        waitFor("the ad unlock offer") {
            offer = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.ll_ad_reward_shortPlay) != null }
            offer != null
        }
        assertEquals(offer!!.window!!.decorView.width, offer!!.findViewById<View>(R.id.ll_ad_reward_shortPlay).width)
        assertEquals("看广告免费解锁2集", offer!!.findViewById<TextView>(R.id.tv_ad_reward_shortPlay_btn).text.toString())
    }

    private fun click(dialog: android.app.Dialog, text: String) {
        val views = ArrayList<View>()
        dialog.window!!.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        views.single().performClick()
    }

    /** A play sold through the web page has no checkout: the recharge opens the app's web page on the recharge path. */
    @Test
    fun withoutACheckoutTheWebRechargePageOpens() {
        val opened = ArrayList<String?>()
        val web = IWebProvider.insOrNull()!!
        Router.getInstance().registerProvider(IWebProvider.PATH, object : IWebProvider by web {
            override fun startToH5(url: String?, title: String?, showNav: Boolean) { opened.add(url) }
        })
        try {
            openLocked("visitor_10003", "1002", 7)
            waitFor("the web recharge page") { opened.isNotEmpty() }
        } finally {
            Router.getInstance().registerProvider(IWebProvider.PATH, web)
        }
        val path = http().getHostPath(IHttp.Host.H5) + feedCfgOrNull()!!.h5PathRechargeHalf
        assertEquals("$path?backgroundTransparent=1", opened.single())
    }
}

/*
 * Takes the mine tab's VIP block through four server states, one user each: visitor_10001 outside
 * the experiment, visitor_10002 renewing, and two users added here, both in the experiment. For
 * each user, open launches the page and waits until the VIP title and a style check both match.
 * The visible privilege views, the description text and the button label are then compared with
 * the string resources.
 */
package com.torbedor.eva.mine

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.host.api.host
import com.torbedor.app.shortvideo.main.MainActivity
import com.torbedor.eva.mine.impl.R
import com.torbedor.eva.mine.ui.layout.VipPrivilegesConciseView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MineVipBlockTest {
    /**
     * The two users added here differ only in vip_expire, and that alone separates the
     * ACTIVE_NOT_RENEWING case from the EXPIRED one.
     */
    private val app = MineTestApp(
        mapOf(
            "not_renewing" to """{"coins": 0, "vip_expire": 4102444800000, "vip_experiment": true}""",
            "expired" to """{"coins": 0, "vip_expire": 1000, "vip_experiment": true}""",
        )
    )

    @After
    fun tearDown() = app.stop()

    /** Opens the mine tab as [user] and waits for the [title] and [style] the server's data calls for. */
    private fun open(user: String, title: String, style: MainActivity.() -> Boolean): MainActivity {
        val activity = app.launch(user)
        app.openMineTab(activity)
        // The title alone cannot tell states apart, since the plain and expired states both use
        // openTitle, so the style check narrows the wait to the expected layout.
        waitUntil { activity.text(R.id.mine_vip_title) == title && activity.style() }
        return activity
    }

    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Counts the concise privileges as the child views of VipPrivilegesConciseView.
     */
    private fun MainActivity.privileges() = findViewById<VipPrivilegesConciseView>(R.id.mine_vip_benefits_concise).childCount

    @Test
    fun vipBlockTakesTheStyleOfTheGroupAndVipState() {
        val ctx = RuntimeEnvironment.getApplication()
        // The title is built from resources with host()'s app name, so the check follows whatever
        // name the host supplies.
        val vipTitle = ctx.getString(R.string.mine_vip, host().appNameSample)
        val openTitle = ctx.getString(R.string.mine_open_vip)

        // Not in the experiment: the three local privileges.
        val plain = open("visitor_10001", openTitle) { privileges() == 3 }
        assertEquals(true, plain.visible(R.id.mine_vip_benefits_concise))
        assertEquals(plain.getString(R.string.mine_open_vip_tip), plain.text(R.id.mine_vip_desc))
        assertEquals(plain.getString(R.string.mine_goto_open_vip), plain.text(R.id.mine_vip_open_btn))

        // ACTIVE_RENEWING: no benefits.
        val renewing = open("visitor_10002", vipTitle) { !visible(R.id.mine_vip_benefits_concise) }
        assertEquals(false, renewing.visible(R.id.mine_vip_benefits_detail_container))
        assertEquals(renewing.getString(R.string.mine_goto_renew_vip), renewing.text(R.id.mine_vip_open_btn))

        // ACTIVE_NOT_RENEWING: the server's benefits, concise.
        val notRenewing = open("not_renewing", vipTitle) { visible(R.id.mine_vip_benefits_concise) }
        assertEquals(false, notRenewing.visible(R.id.mine_vip_benefits_detail_container))
        // These three come from the server's benefits, not the three local privileges of the plain
        // case.
        assertEquals(3, notRenewing.privileges())

        // EXPIRED: the server's benefits in detail.
        val expired = open("expired", openTitle) { visible(R.id.mine_vip_benefits_detail_container) }
        assertEquals(false, expired.visible(R.id.mine_vip_benefits_concise))
        // The detailed benefits are counted from the RecyclerView's adapter, so the result does
        // not depend on layout.
        assertEquals(3, expired.findViewById<RecyclerView>(R.id.mine_vip_rv_benefits_detail).adapter!!.itemCount)
        assertEquals(expired.getString(R.string.mine_vip_expired), expired.text(R.id.mine_vip_desc))
    }
}

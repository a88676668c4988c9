package com.torbedor.eva.main.impl.page

import android.view.View
import com.torbedor.app.account.api.account
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.LOG
import kotlinx.coroutines.flow.StateFlow

/** The mine provider's unread-message dot. */
val IMine.redPointVisibleStatus: StateFlow<Boolean>
    get() = getRedPointVisibleStatus()

/** Shows the mine tab's dot while messages are unread. */
internal fun MainFragment.applyMessageUnReadNum(unReadNum: Int) {
    mBottomMineTabRedDot.visibility = if (unReadNum > 0) View.VISIBLE else View.GONE
}

/** Hides every badge of the bottom bar. */
internal fun MainFragment.clearAllBadges() {
    val tabView = view?.findViewById<com.torbedor.eva.main.impl.view.ThemeableBottomTabView>(com.torbedor.eva.main.impl.R.id.tab_bottom_container) ?: return
    tabView.setTheaterRedDotVisibility(View.GONE)
    tabView.findViewById<View>(com.torbedor.eva.main.impl.R.id.tab_mine_red_dot)?.visibility = View.GONE
}

/** Brings the account up again once the network is back (sign-in is a visitor account here). */
internal suspend fun MainFragment.refreshNetworkAccount() {
    LOG.D("MainFragment", "network back, account: ${account().name}")
}

/** Loads the ad tasks shown on the main page. */
internal suspend fun MainFragment.loadAdTaskList() {
    LOG.D("MainFragment", "ad tasks for ${account().name}")
}

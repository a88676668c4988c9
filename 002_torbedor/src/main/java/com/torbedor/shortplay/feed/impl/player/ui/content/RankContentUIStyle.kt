/*
 * Supplies the ranking view's tabs. Each channel gets a RankTabTitleView, and a tap both calls the
 * caller's callback and records the index with the main-tab provider. onEvent registers a
 * RankingEventBlock with the manager. Selected and unselected styling is driven by the indicator
 * through the IPagerTitleView callbacks, not by this class.
 */
package com.torbedor.shortplay.feed.impl.player.ui.content

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.contentstore.view.block.EventBlockManager
import com.torbedor.app.contentstore.view.contentview.IContentUIStyle
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * The ranking's list tabs: plain titles, bold when selected. A tap is reported to [onTabClick]
 * (name, key) and recorded as the current tab of bar [tab]; the plays are handled by
 * [RankingEventBlock].
 */
class RankContentUIStyle(
    private val onTabClick: (name: String, type: String) -> Unit,
    private val tab: IMainTabProvider.Tab,
) : IContentUIStyle {

    override fun createTabView(context: Context, index: Int, channel: LocalChannelItemModel): View =
        RankTabTitleView(context).apply { text = channel.title }

    override fun onTabClick(view: View, index: Int, channel: LocalChannelItemModel) {
        // This resolves to the constructor's lambda, not to a recursive call, because only the
        // lambda takes (String, String).
        onTabClick(channel.title, channel.key)
        // With no main-tab provider the index is not recorded, but the callback above has already
        // run.
        IMainTabProvider.insOrNull()?.setCurTabIndex(index, tab)
    }

    override fun onEvent(manager: EventBlockManager) {
        manager.addBlock(RankingEventBlock(manager.lifecycleScope, null))
    }

    private class RankTabTitleView(context: Context) : TextView(context), IPagerTitleView {
        init {
            gravity = Gravity.CENTER
            textSize = 14f
            // 12 dp to pixels, truncated. A density of 3.0 gives 36 px on each side, and 1.5 gives
            // 18.
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, 0, pad, 0)
            // The starting look is regular gray, the same as onDeselected, so an unselected tab
            // looks the same before and after any selection.
            setTextColor(Color.GRAY)
        }

        override fun onSelected(index: Int, totalCount: Int) {
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(Color.BLACK)
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            typeface = Typeface.DEFAULT
            setTextColor(Color.GRAY)
        }

        /**
         * The swipe fraction is ignored: the style flips only on onSelected and onDeselected, with
         * no gradual change.
         */
        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
    }
}

/*
 * When the checkout red-envelope popup is dismissed, this listener restores the fragment's default
 * choice. It selects the stored item in the view model, then highlights and centers it in the
 * adapter. It restarts the discount countdown for that item's tier and replays the red-packet
 * animation.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.api.bean.tierId
import com.torbedor.shortplay.feed.impl.player.listener.ICheckoutRedEnvelopeListener

class CheckoutDismissListener(val defaultPosition: Int, val defaultItem: FeedModeItemBean?, val fragment: CheckoutDialogFragment) : ICheckoutRedEnvelopeListener {
    override fun onDimiss() {
        // 关闭时，选中当前项
        val position = defaultPosition
        val item = defaultItem
        // A negative position or a null item means there is no default to restore, so dismissing
        // changes nothing.
        if (position > -1 && item != null) {
            item.canNotShowAnimation = false
            fragment.viewModel.selectItem(item, false, position)

            fragment.checkoutVipAdapter?.setSelectPosition(position)
            fragment.smoothScrollToCenter(position)
            fragment.startPlayerDiscountCountdown(item.tierId(), fragment.getCountdownTime())
            fragment.checkoutVipAdapter?.notifyDataSetChanged()
            fragment.showRedPacketAnimationToDefaultPosition()
        }
    }
}

package com.torbedor.shortplay.feed.impl.pay

import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean

/**
 * What the cashier reports to its hosts. Plain classes, not data classes: the events travel through a
 * StateFlow, and two equal failures in a row must both be seen.
 */
sealed class CheckoutEvent {
    class SelectItem(val feedModeItemBean: FeedModeItemBean, val isClick: Boolean, val position: Int) : CheckoutEvent()

    class PaySuccess(val orderType: OrderType) : CheckoutEvent()

    class PayFail(errorCode: String, errorMsg: String, val orderId: String) : CheckoutEvent() {
        val code: String = errorCode
        val msg: String = errorMsg
    }
}

package com.torbedor.shortplay.feed.impl.player.bean

import com.torbedor.shortplay.feed.impl.pay.OrderType

/**
 * An order the server took. [type] is the pay channel it is to be paid through; [orderType] is
 * what was ordered.
 */
data class OrderBean(
    var order_id: String? = null,
    var pay_order_id: String? = null,
    var type: String? = null,
    var amount: String? = null,
    var status: String? = null,
    var orderType: OrderType = OrderType.RECHARGE,
)

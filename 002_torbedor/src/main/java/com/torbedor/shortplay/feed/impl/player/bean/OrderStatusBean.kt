package com.torbedor.shortplay.feed.impl.player.bean

/** Whether an order is paid: [success] 1 once it is. */
data class OrderStatusBean(
    var order_id: String? = null,
    var status: String? = null,
    var success: Int = 0,
)

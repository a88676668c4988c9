/*
 * Holds one recharge option: amount, gift amount, fee unit, gear type, product and gear ids.
 */
package com.torbedor.shortplay.feed.impl.player.bean

data class RechargeBean(
    var amount: Int =0,
    var gear_type: String? = null,
    var gift_amount: Int = 0,
    var fee_unit: String? = null,
    var product_id: String? = null,
    var gear_id: String? = null,
)

package com.torbedor.shortplay.feed.api.bean

import java.io.Serializable

/** A coin gear of the checkout: [amount] coins (+ [gift_amount]) for [amount_yuan] yuan. */
data class GearModeBean(
    var id: String? = null,
    var product_id: String? = null,
    var amount: Int = 0,
    var gift_amount: Int = 0,
    var amount_yuan: String? = null,
    var origin_amount_yuan: String? = null,
    var btn_text: String? = null,
    var default_type: String? = null,
    var gear_type: String? = null,
    var fee_unit: String? = null,
) : Serializable

package com.torbedor.shortplay.feed.api.bean

import java.io.Serializable

/** A VIP card of the checkout; [is_continue] 1 for an automatic renewal. */
data class AmountModeBean(
    var product_id: String? = null,
    var sub_product_id: String? = null,
    var product_type: String? = null,
    var name: String? = null,
    var sub_title: String? = null,
    var btn_text: String? = null,
    var price: String? = null,
    var base_price: String? = null,
    var first_month_price: String? = null,
    var price_fen: Int = 0,
    var base_price_fen: Int = 0,
    var first_price_fen: Int = 0,
    var is_continue: Int = 0,
    var is_default: Int = 0,
    var days: Int = 0,
    var period_unit: String? = null,
    var fee_unit: String? = null,
) : Serializable

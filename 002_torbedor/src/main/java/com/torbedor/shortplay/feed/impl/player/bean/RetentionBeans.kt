package com.torbedor.shortplay.feed.impl.player.bean

import com.torbedor.shortplay.feed.api.bean.SurpriseRedEnvelopeV2

/** What the checkout offers to keep a user who closes it, in which [scene]s, [show_limit] a day. */
data class RetentionConf(
    var id: String? = null,
    var first_retention: FirstRetention? = null,
    var scene: List<String>? = null,
    var show_limit: Int = 0,
)

/** A VIP card offered as retention. */
data class PrivilegeRetention(
    var base_price_fen: Int = 0,
    var first_price_fen: Int = 0,
    var price_fen: Int = 0,
    var product_id: String? = null,
    var product_type: String? = null,
    var is_continue: Int = 0,
    var days: Int = 0,
    var sub_product_id: String? = null,
    var period_unit: String? = null,
    var fee_unit: String? = null,
)

/** Buying the whole play, offered as retention. */
data class AllBuyRetention(
    var amount: Int = 0,
    var gift_amount: Int = 0,
    var fee_unit: String? = null,
)

/** A coin gear offered as retention. */
data class RechargeRetention(
    var amount: Int = 0,
    var gift_amount: Int = 0,
    var fee_unit: String? = null,
)

/** A VIP product as it is ordered. */
data class PrivilegeBean(
    var base_price_fen: Int = 0,
    var first_price_fen: Int = 0,
    var price_fen: Int = 0,
    var product_id: String? = null,
    var product_type: String? = null,
    var is_continue: Int = 0,
    var days: Int = 0,
    var sub_product_id: String? = null,
    var period_unit: String? = null,
    var fee_unit: String? = null,
)

/** The VIP red envelope of the checkout. */
data class VipSurpriseRedEnvelope(
    var product_id: String? = null,
    var is_show: Boolean = false,
    var red_envelope: SurpriseRedEnvelopeV2? = null,
)

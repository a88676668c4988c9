package com.torbedor.shortplay.feed.api.bean

import java.io.Serializable

/** A checkout offer: its price tiers. */
data class FeedModelDialogBean(
    var item_list: List<FeedModeItemBean>? = null,
) : Serializable

/** A coin recharge tier. */
data class GearModeBean(
    var id: String? = null,
    var origin_amount_yuan: String? = null,
    var amount_yuan: String? = null,
) : Serializable

/** A membership (VIP) tier. */
data class AmountModeBean(
    var product_id: String? = null,
    var base_price: String? = null,
    var is_continue: Int = 0,
    var first_month_price: String? = null,
    var price: String? = null,
) : Serializable

/** The texts of the unsubscribed-user pay dialog. */
data class popTextBean(
    var text1: String? = null,
    var text2: String? = null,
    var text3: String? = null,
    var text4: String? = null,
    var text5: String? = null,
    var text6: String? = null,
    var text7: String? = null,
) : Serializable

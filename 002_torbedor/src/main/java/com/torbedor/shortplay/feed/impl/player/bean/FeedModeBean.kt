/*
 * Holds a checkout mode with its product list and helpers that read each FeedModeItemBean through
 * its type string and whichever of amount or gears is set. When both are set, amount is checked
 * first. The item helpers derive button text, price, order type and name. getDefaultProduct scans
 * the items with isDefault to find the preselected one, and the find helpers wrap list lookups in
 * runCatching, so bad indexes or bad data give null.
 */
package com.torbedor.shortplay.feed.impl.player.bean

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.api.bean.AmountModeBean
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.api.bean.GearModeBean
import com.torbedor.shortplay.feed.api.bean.SurpriseRedEnvelopeV2
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository

data class FeedModeBean(
    val id: String,
    /**商品列表*/
    var item_list: List<FeedModeItemBean>? = null,
    /** 挽留配置 */
    var retention_conf: RetentionConf? = null,
    /**会员红包*/
    var vip_surprise_red_envelope: VipSurpriseRedEnvelope? = null,
    /** 收银台类型 */
    var cashier_type: String? = null,
    val is_target_user: Boolean? = null,
    val koc_gear_index: Int = 0,
    //会员红包V2
    var vip_surprise_red_envelope_V2: SurpriseRedEnvelopeV2? = null,
    //播放器惊喜红包
    var player_surprise_red_envelope_V2: SurpriseRedEnvelopeV2? = null,
    //aB测试，点击下单按钮
    val click_cashier_ab: String? = null,
    /** 付费点解锁按钮文案 */
    var unlock_text: String? = null,
    /** 外部视频数据模型 */
    var videoModel: ExternalVideoModel? = null,
    // 解锁样式
    var unlock_style: Int = 0,
    var cashier_mode: String? = null,
) {
    /**
     * Recomputed on every read by scanning item_list; it is null when no item is default.
     */
    val defaultProduct: Pair<Int, FeedModeItemBean>?
        get() = getDefaultProduct()

    fun isUnlockCfg() = "gradient" == cashier_type
}

fun FeedModeItemBean.isContinuousSubscription(): Boolean {
    return if (type == "privilege" && amount?.is_continue == 1) {
        true
    } else {
        false
    }
}

fun FeedModeItemBean.btnText(): String {
    return when (type) {
        "recharge" -> gears?.btn_text ?: ""
        "privilege" -> amount?.btn_text ?: ""
        else -> "立即支付"
    }
}


/**
 * An amount wins over gears, and continuous plans show the first-month price. Null fields give an
 * empty string, while an item with neither amount nor gears gives "0".
 */
fun FeedModeItemBean.toReChargeAmount() : String {
    if (amount != null) {
        return if (amount!!.is_continue == 1) {
            amount!!.first_month_price ?: ""
        } else {
            amount!!.price ?: ""
        }
    }
    if (gears != null) {
        return gears!!.amount_yuan ?: ""
    }
    return "0"
}

/**
 * A gradient item always counts as default, so getDefaultProduct returns the first gradient item
 * unless an earlier item is already default.
 */
fun FeedModeItemBean.isDefault(): Boolean {
    return when (this.type) {
        "recharge" -> gears?.default_type == "default"
        "privilege" -> amount?.is_default == 1
        "gradient" -> true
        else -> false
    }
}

/**
 * Any amount makes the order vip whatever the type. Gears map to purchase for
 * complete_collection_purchase and to recharge otherwise, and an item with neither gives an empty
 * string.
 */
fun FeedModeItemBean.toOrderType(): String {
    if (amount != null) {
        return "vip"
    }
    if (gears != null) {
        return if (gears!!.gear_type == "complete_collection_purchase") {
            "purchase"
        } else {
            "recharge"
        }
    }
    return ""
}

fun FeedModeItemBean.toIsContinuousVip(): Boolean {
    if (amount != null) {
        return amount?.is_continue == 1
    }
    return false
}

fun FeedModeItemBean.toName(): String {
    return if (amount != null) {
        amount?.name ?: ""
    } else if (gears != null) {
        val stables = gears?.amount_yuan ?: ""
        "${stables}元"
    } else {
        ""
    }
}

fun GearModeBean.toRechargeBean(): RechargeBean {
    return RechargeBean(
        amount,
        gear_type,
        gift_amount,
        fee_unit,
        product_id
    )
}

fun AmountModeBean.toPrivilegeBean(): PrivilegeBean {
    return PrivilegeBean(
        base_price_fen,
        first_price_fen,
        price_fen,
        product_id,
        product_type,
        is_continue,
        days,
        sub_product_id,
        period_unit,
        fee_unit
    )
}

fun AmountModeBean.toCardUnit(): String {
    return CheckOutRepository.VIP_CARD_MAP[period_unit] ?: ""
}

fun AmountModeBean.toVipCardDesc(): String {
    return sub_title ?: ""
}

/**
 * A null bean gives false; only a click_cashier_ab value of "1" allows closing by back.
 */
fun FeedModeBean?.isCanCloseByBack(): Boolean {
    if (this == null) {
        return false
    }
    return click_cashier_ab == "1"
}

/**
 * runCatching turns an out-of-range koc_gear_index into null instead of an exception.
 */
fun FeedModeBean.findKOCPriceAmount(): AmountModeBean? {
    return runCatching {
        item_list?.get(koc_gear_index)?.amount
    }.getOrNull()
}

/**
 * Among privilege items that have a price, picks the lowest numeric price. Unparsable prices sort
 * as Float.MAX_VALUE, so with prices "abc" and "9.9" the 9.9 item wins.
 */
fun FeedModeBean.findMinPriceAmount(): AmountModeBean? {
    return runCatching {
        item_list
            ?.filter { it.type == "privilege" && it.amount?.price != null }
            ?.minByOrNull { it.amount?.price?.toFloatOrNull() ?: Float.MAX_VALUE }?.amount
    }.getOrNull()
}

/**
 * Returns the index and the item of the first match; for example, a non-default recharge item
 * followed by a privilege item with is_default=1 gives (1, that item).
 */
fun FeedModeBean.getDefaultProduct(): Pair<Int, FeedModeItemBean>? {
    this.item_list?.forEachIndexed { index, bean ->
        if (bean.isDefault()) {
            return Pair(index, bean)
        }
    }
    return null
}

/*
 * Maps retention offers into the purchase beans used elsewhere. Privilege retention copies its
 * fields one to one into a PrivilegeBean. Both recharge-style retentions become a RechargeBean
 * with a fixed gear type, a blank product id and no gear id.
 */
package com.torbedor.shortplay.feed.impl.player.bean

fun PrivilegeRetention.toPrivilegeBean() =
    PrivilegeBean(
        base_price_fen = base_price_fen,
        first_price_fen = first_price_fen,
        price_fen = price_fen,
        product_id = product_id,
        product_type = product_type,
        is_continue = is_continue,
        days = days,
        sub_product_id = sub_product_id,
        period_unit = period_unit,
        fee_unit = fee_unit
    )

fun AllBuyRetention.toRechargeBean() = RechargeBean(
    amount = amount,
    gear_type = "complete_collection_purchase",
    gift_amount = gift_amount,
    fee_unit = fee_unit,
    product_id = "",
    gear_id = null
)

fun RechargeRetention.toRechargeBean() = RechargeBean(
    amount = amount,
    gear_type = "default",
    gift_amount = gift_amount,
    fee_unit = fee_unit,
    product_id = "",
    gear_id = null
)

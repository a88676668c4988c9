package com.torbedor.shortplay.feed.api.bean

// 扩展函数：获取 FeedModeItemBean 的 tier_id
fun FeedModeItemBean.tierId(): String {
    // 如果 gears 不为空，获取 gears.id
    val gears = this.gears
    // gears takes priority over amount; with neither set, the id is empty.
    if (gears == null) {
        val amount = this.amount ?: return ""
        return amount.product_id.toString()
    } else {
        return gears.id.toString()
    }
}

// 扩展函数：获取 FeedModeItemBean 的 tier_price（返回一个 Pair<String, String>）
fun FeedModeItemBean.tierPrice(): Pair<String, String> {
    // 如果 gears 不为空，获取 gears 中的价格信息
    val gears = this.gears
    if (gears == null) {
        val amount = this.amount ?: return Pair("", "")
        val totalPrice = amount.base_price ?: ""
        // When is_continue is 1, the first-month price is the discounted price.
        val discountPrice = if (amount.is_continue == 1) amount.first_month_price ?: "" else amount.price ?: ""
        return Pair(totalPrice, discountPrice)
    }
    val totalPrice = gears.origin_amount_yuan ?: ""
    val discountPrice = gears.amount_yuan ?: ""
    return Pair(totalPrice, discountPrice)
}

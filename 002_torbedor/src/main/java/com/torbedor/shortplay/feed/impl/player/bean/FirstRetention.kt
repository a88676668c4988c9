/*
 * Holds the retention data for one response: three retention variants, a VideoUnlock gradient and
 * two type strings.
 */
package com.torbedor.shortplay.feed.impl.player.bean

import com.torbedor.shortplay.feed.api.bean.VideoUnlock

/**
 * Every property has a default, so Kotlin also gives this class a no-argument constructor.
 */
data class FirstRetention(
    var privilege_retention: PrivilegeRetention? = null,
    var recharge_retention: RechargeRetention? = null,
    var all_buy_retention: AllBuyRetention? = null,
    var gradient: VideoUnlock? = null,
    var retention_type: String? = null,
    var rule_type: String? = null
)

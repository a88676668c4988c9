/*
 * Serializable holder for one feed item's pricing data: gear tier, amount product, unlock gradient
 * and an animation-suppression flag.
 */
package com.torbedor.shortplay.feed.api.bean

import java.io.Serializable

data class FeedModeItemBean(
    var type: String? = null,
    var gears: GearModeBean? = null,    //封装弹窗档位信息bean
    var amount: AmountModeBean? = null,
    var gradient: VideoUnlock? = null,
    var canNotShowAnimation :Boolean = false
) : Serializable

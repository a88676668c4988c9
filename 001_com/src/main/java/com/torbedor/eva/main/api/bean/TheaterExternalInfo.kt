/*
 * Mutable holder of a theater's channel and tag identifiers, plus a flag recording whether the tag
 * bubble has appeared.
 */
package com.torbedor.eva.main.api.bean

data class TheaterExternalInfo(
    var display: String? = null,
    var channelKey: String? = null, // 所属渠道id
    var tabShortPlayIds: String? = null, // 所属标签id
    var channelShortPlayIds: String? = null,

    /** 标签气泡是否已显示 */
    var isTheaterBubbleShowed: Boolean = false
)

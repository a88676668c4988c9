package com.cy.common.base.bean

/** A network's app id. */
class SDKAppInfo(val source: String, val appId: String?)

/** One slot of a position: the network, its code id and ad types, tried in order. */
class SlotCfg(
    val source: String,
    val codeId: String,
    val adType: String? = null,
    val adSecondType: String? = null,
    val mixAdType: String? = null,
    val isBidding: Boolean = false,
    val biddingFloor: String? = null,
    val isPortraitVideo: Boolean = false,
    val banTimeInSecond: Int = 0,
    private val rewardPreload: String? = null,
) {
    fun getRewardPreload(): String? = rewardPreload
}

/** The slots of one ad position. */
class PosCfg(val pos: String, val slots: List<SlotCfg>) {
    fun getNormalCfg(): SlotCfg? = slots.firstOrNull()
}

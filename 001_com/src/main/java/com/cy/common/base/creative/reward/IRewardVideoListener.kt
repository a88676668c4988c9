package com.cy.common.base.creative.reward

/** What the app hears while a reward ad is shown. */
interface IRewardVideoListener {
    fun onAdShow()

    fun onAdClick()

    fun onVideoClose()

    fun onVideoComplete()

    /** The reward was granted, with the network's extra data if any. */
    fun onRewardVerify(map: Map<String, Any>?)

    /** The reward was granted without extra data. */
    fun onRewardVerify() {
        onRewardVerify(null)
    }

    fun onVideoRewardFloatTips() {}

    fun onVideoError(code: Int, message: String) {}
}

package com.cy.common.base.constant.adtype

/** Baidu second types of a mixed slot. */
object BDType {
    const val Splash = "bd_splash"
    const val Feed = "bd_feed"
    const val Feed_Template = "bd_feed_template"
    const val Feed_PortraitVideo = "bd_feed_portrait_video"
    const val Interstitial = "bd_interstitial"
    const val RewardVideo = "bd_reward_video"
}

package com.cy.common.base.constant.adtype

/** Kuaishou second types of a mixed slot. */
object KSType {
    const val Splash = "ks_splash"
    const val Feed = "ks_feed"
    const val Feed_Template = "ks_feed_template"
    const val Interstitial = "ks_interstitial"
    const val RewardVideo_Full = "ks_reward_video_full"
    const val RewardVideo = "ks_reward_video"
}

package com.cy.common.base.constant

/** The mix type of a reward slot: how a reward is served. */
object RewardVideoType {
    const val INSERT = "insert"
    const val SELF_RENDER = "self_render"
    const val FULL_SCREEN = "full_screen"

    fun isInsertType(type: String?) = type == INSERT
    fun isSelfRenderType(type: String?) = type == SELF_RENDER
    fun isFullScreenVideo(type: String?) = type == FULL_SCREEN
}

/** The ad type of a splash or mixture slot. */
object SplashAdType {
    const val SPLASH = "splash"
    const val SELF_RENDER = "self_render"
    const val REWARD_VIDEO = "reward_video"
    const val MIDDLE_SCREEN = "middle_screen"
    const val FULL_SCREEN = "full_screen"

    fun isSplash(type: String?) = type == SPLASH
    fun isSelfRender(type: String?) = type == SELF_RENDER
    fun isRewardedVideo(type: String?) = type == REWARD_VIDEO
    fun isMiddleScreen(type: String?) = type == MIDDLE_SCREEN
    fun isFullScreenVideo(type: String?) = type == FULL_SCREEN
}

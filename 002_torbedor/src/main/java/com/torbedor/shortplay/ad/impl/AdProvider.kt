/*
 * Starts the ad SDK once, passing the WeChat app id from the ad config provider, the account name,
 * the package name and the strategy JSON from AdStrategyConfig. It also maps a position type
 * string to a manager. Each getAdPosManager call builds a fresh manager, so the caller owns the
 * instance it gets.
 */
package com.torbedor.shortplay.ad.impl

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.cy.common.base.init.CYAdSDK
import com.cy.common.base.init.CYCustomController
import com.cy.common.base.init.CYInitConfig
import com.torbedor.app.account.api.account
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.ad.api.IAdCfgProvider
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.ad.manager.InterstitialAdPosManager
import com.torbedor.shortplay.ad.manager.PlayerFeedAdPosManager
import com.torbedor.shortplay.ad.manager.RewardAdPosManager
import com.torbedor.shortplay.ad.manager.RewardCollectAdPosManager

/** The app's ads: starts the ad SDK with the app's strategy and hands out a new manager per position type. */
@Route(path = IAdProvider.PATH)
class AdProvider : IAdProvider {
    @Volatile
    private var started = false

    /** Called once the privacy policy is agreed, so the networks may use the device ids it allows. */
    override fun initSdk(application: Application) {
        // Later calls return here, so only the first application and settings reach the SDK.
        if (started) return
        started = true
        CYAdSDK.init(application, CYInitConfig().apply {
            cyCustomController = CYCustomController().apply {
                // Without a registered config provider the app id passed is null.
                wxAppId = IAdCfgProvider.insOrNull()?.getWxAppId()
                // Consent is set true unconditionally, so initSdk must only be called after the
                // privacy policy is agreed.
                isAgreePrivacy = true
                user = account().name
                applicationAppId = application.packageName
            }
            // The strategy JSON is rebuilt on this call; AdStrategyConfig holds no cached string.
            strategyJson = AdStrategyConfig.json()
        })
    }

    override fun loadAdStrategy(userId: String?) {
        CYAdSDK.loadStrategy(userId)
    }

    override fun getAdPosManager(activity: Activity?, posType: String): IAdPosManager? =
        getAdPosManager(activity, null, posType)

    /**
     * Unknown types give null. Only the player-feed manager receives the activity and bundle; for
     * example, "ad_type_player_feed" builds PlayerFeedAdPosManager(activity, param), while
     * "ad_type_reward" ignores both.
     */
    override fun getAdPosManager(activity: Activity?, param: Bundle?, adSlotType: String): IAdPosManager? =
        when (adSlotType) {
            TYPE_REWARD -> RewardAdPosManager()
            TYPE_INTERSTITIAL -> InterstitialAdPosManager()
            TYPE_PLAYER_FEED -> PlayerFeedAdPosManager(activity, param)
            TYPE_REWARD_COLLECT -> RewardCollectAdPosManager()
            else -> null
        }

    /**
     * The keys callers pass as posType or adSlotType to getAdPosManager.
     */
    companion object {
        const val TYPE_REWARD = "ad_type_reward"
        const val TYPE_INTERSTITIAL = "ad_type_interstitial"
        const val TYPE_PLAYER_FEED = "ad_type_player_feed"
        const val TYPE_REWARD_COLLECT = "ad_type_reward_collect"
    }
}

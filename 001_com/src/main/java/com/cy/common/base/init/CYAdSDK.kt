/*
 * Gives the app one place to start the ad SDK, reload the strategy, get loaders and log app-side
 * ad events. init must run before the rest, because it stores the config in SDKContext, which
 * loadStrategy reads back, and then starts the networks. Each getter goes through CoreFactory, so
 * it yields null when that service is missing. The report methods only forward to
 * TechEventManager.
 */
package com.cy.common.base.init

import android.app.Application
import android.os.Bundle
import com.cy.common.base.bean.PosCfg
import com.cy.common.base.context.APPContext
import com.cy.common.base.context.SDKContext
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.creative.selfrender.ISelfRenderEntity
import com.cy.common.base.factory.CoreFactory
import com.cy.common.base.load.AdKind
import com.cy.common.base.load.AdLoader
import com.cy.common.base.tech.TechEventManager

/** The app's entry to the ad SDK: start, strategy, loaders and the app-side ad reports. */
object CYAdSDK {
    /** Keeps the config, reads its strategy and starts every registered network's SDK. */
    fun init(app: Application, config: CYInitConfig) {
        APPContext.init(app)
        SDKContext.initConfig = config
        CoreFactory.getStrategyManager()?.loadStrategy(config.strategyJson, config.cyCustomController?.user)
        CoreFactory.getSDKInitProvider()?.initSDKs(app, config)
    }

    /** Reloads the strategy for [user], who is also the user of server-to-server reward checks. */
    fun loadStrategy(user: String?) {
        // Before init there is no config, so the call does nothing.
        val config = SDKContext.initConfig ?: return
        // Also stored in the config, so later reads of the controller's user see the new value.
        config.cyCustomController?.user = user
        CoreFactory.getStrategyManager()?.loadStrategy(config.strategyJson, user)
    }

    fun getRewardVideoLoader(): AdLoader<IRewardEntity>? = CoreFactory.getAdManager()?.let { AdLoader(it, AdKind.REWARD) }

    fun getSelfRenderLoad(): AdLoader<ISelfRenderEntity>? =
        CoreFactory.getAdManager()?.let { AdLoader(it, AdKind.SELF_RENDER) }

    fun getPosStrategy(pos: String): PosCfg? = CoreFactory.getStrategyManager()?.getPosStrategy(pos)

    fun reportVideoEntranceExpose(pos: String, extra: Bundle?) {
        TechEventManager.reportByPos(pos, "video_entrance_expose", extra?.getString("enterPos").orEmpty())
    }

    fun reportVideoEntranceClick(pos: String, extra: Bundle?) {
        TechEventManager.reportByPos(pos, "video_entrance_click", extra?.getString("enterPos").orEmpty())
    }

    fun reportRewardToYouSuccess(ad: IAdEntity?, extra: Bundle?) {
        // The message is the ad's toString; a null ad logs under a null position with the text
        // null.
        TechEventManager.reportByPos(ad?.exposePos, "reward_to_you_success", ad.toString())
    }

    fun reportRewardToYouFail(ad: IAdEntity?, extra: Bundle?) {
        TechEventManager.reportByPos(ad?.exposePos, "reward_to_you_fail", ad.toString())
    }
}

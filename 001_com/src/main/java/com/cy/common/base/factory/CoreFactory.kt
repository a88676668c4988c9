/*
 * Looks up each core service in ProviderManager by its interface type on every call; each result
 * is nullable, so callers must check it before use.
 */
package com.cy.common.base.factory

import com.cy.common.base.cache.IAdCacheManager
import com.cy.common.base.manager.IAdManager
import com.cy.common.base.sdk.ISDKInitProvider
import com.cy.common.base.strategy.manager.IStrategyManager
import com.cy.library.autowired.api.ProviderManager

/** The ad core's parts, as registered in ProviderManager. */
object CoreFactory {
    fun getStrategyManager(): IStrategyManager? = ProviderManager.getInstance<IStrategyManager>()

    fun getAdManager(): IAdManager? = ProviderManager.getInstance<IAdManager>()

    fun getCacheManager(): IAdCacheManager? = ProviderManager.getInstance<IAdCacheManager>()

    fun getSDKInitProvider(): ISDKInitProvider? = ProviderManager.getInstance<ISDKInitProvider>()
}

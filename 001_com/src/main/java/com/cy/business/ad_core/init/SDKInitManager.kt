/*
 * Walks every registered SDK provider and initializes each one not yet started, logging its name
 * and version first.
 */
package com.cy.business.ad_core.init

import android.content.Context
import com.cy.common.base.init.CYInitConfig
import com.cy.common.base.sdk.ISDKInitProvider
import com.cy.common.base.sdk.ISDKProvider
import com.cy.library.autowired.api.Implementation
import com.cy.library.autowired.api.ProviderManager
import com.cy.library.logger.ADLog

/** Starts every registered network's SDK that has not started yet. */
@Implementation
class SDKInitManager : ISDKInitProvider {
    override fun initSDKs(context: Context, config: CYInitConfig) {
        ProviderManager.getAllInstances<ISDKProvider>().forEach {
            // Calling this again only touches providers that are still uninitialized.
            if (!it.isSdkHasInit()) {
                ADLog.i("CY_SDKInit", "init ${it.getSDKName()} ${it.getSDKVersion()}")
                it.init(context, config, false)
            }
        }
    }
}

package com.cy.common.base.context

import com.cy.common.base.init.CYInitConfig

/** The config the ad SDK was started with. */
object SDKContext {
    @JvmStatic
    var initConfig: CYInitConfig? = null

    @JvmStatic
    fun isDebug(): Boolean = initConfig?.debug == true
}

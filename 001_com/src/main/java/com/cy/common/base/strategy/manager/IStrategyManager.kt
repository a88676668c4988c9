package com.cy.common.base.strategy.manager

import com.cy.common.base.bean.PosCfg
import com.cy.common.base.bean.SDKAppInfo

/** The ad strategy: networks' app ids and each position's slots. */
interface IStrategyManager {
    /** Reads the strategy JSON for [user]. */
    fun loadStrategy(json: String?, user: String?)

    fun getSDKAppInfo(source: String): SDKAppInfo?

    fun getPosStrategy(pos: String): PosCfg?
}

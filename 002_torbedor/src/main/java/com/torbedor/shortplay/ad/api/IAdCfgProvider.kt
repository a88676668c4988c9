package com.torbedor.shortplay.ad.api

import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

/** The host's ad settings: its plugin version and WeChat app id. */
interface IAdCfgProvider : IProvider {
    fun getPluginVersion(): String

    fun getWxAppId(): String

    companion object {
        const val PATH = "/plugin/plugin/ADCfgProvider"

        fun insOrNull(): IAdCfgProvider? = insOrNull<IAdCfgProvider>(PATH)
    }
}

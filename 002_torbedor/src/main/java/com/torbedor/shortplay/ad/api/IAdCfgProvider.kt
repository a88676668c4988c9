package com.torbedor.shortplay.ad.api

import com.torbedor.router.api.IProvider

/** The ad part's settings: plugin version and WeChat app id. */
interface IAdCfgProvider : IProvider {
    fun getPluginVersion(): String

    fun getWxAppId(): String
}

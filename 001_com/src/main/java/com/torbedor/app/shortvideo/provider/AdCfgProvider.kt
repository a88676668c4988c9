/*
 * Router-registered ad configuration provider; both getters forward to the nested
 * AdCfgProviderImpl singleton, which holds the actual values.
 */
package com.torbedor.app.shortvideo.provider

import com.qihoo360.replugin.RePlugin
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.ad.api.IAdCfgProvider

@Module("main")
@Route(path = "/plugin/plugin/ADCfgProvider")
class AdCfgProvider : IAdCfgProvider {

    private val delegate = AdCfgProviderImpl

    override fun getPluginVersion(): String {
        return delegate.getPluginVersion()
    }

    override fun getWxAppId(): String {
        return delegate.getWxAppId()
    }

    object AdCfgProviderImpl : IAdCfgProvider {

        override fun getPluginVersion(): String {
            // Queries RePlugin for the main plugin's version and returns it as a string;
            // ApplicationProviderObj maps alias MAIN to this same plugin name.
            return RePlugin.getPluginVersion("pluginwebdiff_main_xianying_eva").toString()
        }

        override fun getWxAppId(): String {
            return "YOUR_WX_APP_ID"
        }
    }

}

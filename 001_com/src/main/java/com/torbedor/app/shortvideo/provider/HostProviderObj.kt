/*
 * Host description for the app: name, context, channel, version numbers and the shared URL
 * parameters that updateUrlParams fills in. Most values are constants; only the channel id is
 * computed, lazily and once.
 */
package com.torbedor.app.shortvideo.provider

import android.content.Context
import com.torbedor.app.host.api.IHost
import com.torbedor.app.shortvideo.EvaApplication
import com.torbedor.app.shortvideo.R
import com.torbedor.utils.APPUtil
import com.torbedor.utils.ContextUtils
import j6.c
import java.io.File

object HostProviderObj : IHost {

    @JvmField
    val isSandbox = dg == 4

    private val channelIdLazy: String by lazy {
        // Any exception from the lookup on the APK at sourceDir, or a null result, falls back to
        // channel 421070; the value is cached for the process.
        kotlin.runCatching {
            return@runCatching c.a(File(EvaApplication.getInstance().applicationContext.applicationInfo.sourceDir))
                .a()
        }.getOrNull() ?: "421070"
    }

    override fun getAppName(): String {
        return applicationContext.resources.getString(R.string.vest_app_name)
    }

    override fun getAppNameSample(): String {
        return appName
    }

    override fun getApplicationContext(): Context {
        // Throws when ContextUtils holds no context, so getAppName fails before ContextUtils.init.
        return ContextUtils.getContext() ?: throw Exception("检查是否执行 ContextUtils.init")
    }

    override fun getChannelId(): String {
        return channelIdLazy
    }

    override fun getDG(): Int {
        return 3
    }

    override fun getInnerVersion(): Int = "103007018".toInt()

    override fun isDebug(): Boolean {
        return false
    }

    fun isSandbox(): Boolean {
        return isSandbox
    }

    override fun updateUrlParams(params: MutableMap<String, String>) {
        params.put("pc", "10") // 源平台编号
        // Reading channelId here may trigger the lazy APK lookup; put overwrites any earlier
        // values under these keys.
        params.put("p2", channelId)
        params.put("p3", innerVersion.toString())
        params.put("p4", "501618")// 源账号编号
        params.put("p24", "0") // 运行环境：0表示正式
        params.put("p25", APPUtil.VERSION_CODE.toString())
        params.put("p29", platformAppId)
        params.put("p33", "com.xianying.app.shortplay") // 包名
        params.put("p37", "android")// 平台
    }

    override fun getVersionCode(): Int {
        return 30072
    }

    override fun getVersionName(): String {
        return "3.0.7.2"
    }

}

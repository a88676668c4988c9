package com.torbedor.app.shortvideo.provider

/**
 * 平台ID，沙盒环境使用单独的ID
 */
val HostProviderObj.platformAppId: String
    get() = if (isSandbox()) "YOUR_SANDBOX_PLATFORM_APP_ID" else "YOUR_PLATFORM_APP_ID"

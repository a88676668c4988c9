/*
 * Holds the speed settings; effective takes the user choice first, then the remote one, then
 * NORMAL.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

data class UIState(
    val speedConfig: SpeedConfig = SpeedConfig(),
) {
    data class SpeedConfig(
        val remote: SpeedState? = null,   // 远程服务端配置
        val user: SpeedState? = null     // 本地用户设置
    ) {
        val effective: SpeedState
            get() = user ?: remote ?: SpeedState.NORMAL  // 用户设置优先
    }
}

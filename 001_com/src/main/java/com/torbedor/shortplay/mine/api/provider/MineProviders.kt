package com.torbedor.shortplay.mine.api.provider

import org.json.JSONObject

/** Told how a sign-in started by [IMine.jumpToLogin] ended. */
interface ProviderLoginCallback {
    fun onLoginResult(userInfo: JSONObject?)
}

/** The registered mine provider. */
fun mine(): IMine = IMine.insOrNull() ?: error("no IMine at ${IMine.PATH}")

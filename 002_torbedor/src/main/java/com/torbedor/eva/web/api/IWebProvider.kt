package com.torbedor.eva.web.api

import android.os.Bundle
import com.torbedor.router.api.Router
import org.json.JSONObject

/** In-app H5 pages, and the sign-in page. */
interface IWebProvider {
    fun startToH5(url: String?, title: String? = null, showNav: Boolean = true)

    /** Opens the sign-in page; [callback] hears how it ended. */
    fun jumpToLogin(bundle: Bundle, isNeedUserInfo: Boolean, callback: ProviderLoginCallback)

    /** Told how a sign-in ended: the user's info, or null when it did not happen. */
    interface ProviderLoginCallback {
        fun onLoginResult(result: JSONObject?)
    }

    companion object {
        const val PATH = "/main/web/provider/"

        fun insOrNull(): IWebProvider? = Router.getInstance().getProvider(PATH) as? IWebProvider
    }
}

/** The registered web provider. */
fun webProvider(): IWebProvider = IWebProvider.insOrNull() ?: error("no IWebProvider at ${IWebProvider.PATH}")

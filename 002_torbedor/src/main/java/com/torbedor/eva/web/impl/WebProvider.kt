package com.torbedor.eva.web.impl

import android.os.Bundle
import com.torbedor.app.account.api.account
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.annotation.Route
import com.torbedor.utils.LOG
import org.json.JSONObject

/**
 * Stand-in for the in-app browser and the sign-in page, which this build does not have: an H5
 * page is only logged, and sign-in answers at once with the current (visitor) account.
 */
@Route(path = IWebProvider.PATH)
class WebProvider : IWebProvider {
    override fun startToH5(url: String?, title: String?, showNav: Boolean) {
        LOG.D(TAG, "H5 page (stand-in): $url title=$title showNav=$showNav")
    }

    override fun jumpToLogin(bundle: Bundle, isNeedUserInfo: Boolean, callback: IWebProvider.ProviderLoginCallback) {
        LOG.D(TAG, "sign-in page (stand-in): $bundle")
        callback.onLoginResult(JSONObject().put("usr", account().name))
    }

    private companion object {
        const val TAG = "WebProvider"
    }
}

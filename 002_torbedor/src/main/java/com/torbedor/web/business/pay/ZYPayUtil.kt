package com.torbedor.web.business.pay

import android.app.Activity
import android.net.Uri
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.tripartite.pay.listener.ZYPayListener

/**
 * Opens the H5 recharge page [url], with [params] as its query, in the app's web page. The page's results are
 * for [listener]; the web page here is a stand-in that opens nothing, so it never answers.
 */
object ZYPayUtil {
    fun pay(activity: Activity, url: String, params: MutableMap<String, String>, listener: ZYPayListener) {
        val uri = Uri.parse(url).buildUpon()
        params.forEach { (k, v) -> uri.appendQueryParameter(k, v) }
        IWebProvider.insOrNull()?.startToH5(uri.build().toString())
    }
}

package com.torbedor.shortplay.incentive.impl

import android.app.Activity
import android.os.Bundle
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.incentive.api.provider.IPayProvider

/** The payment pages: H5 pages, opened through the web provider. */
@Route(path = IPayProvider.PATH)
object PayProvider : IPayProvider {
    /** [url] is the page's address as the callers build it: the H5 host plus the page. */
    override fun startToPayH5(activity: Activity, title: String, url: String, extra: Bundle?) {
        IWebProvider.insOrNull()?.startToH5(url, title)
    }
}

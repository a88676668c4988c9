package com.torbedor.eva.hoist.impl

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.torbedor.eva.hoist.api.HoistBlockType
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.annotation.Route
import com.torbedor.utils.LOG

/**
 * The app's paid-traffic landing. The landing service is not part of this build, so no landing is
 * fetched and no landing ever happens, so registered callbacks are never told of one. Pages open
 * through the web provider.
 */
@Route(path = IHoistProvider.PATH)
object HoistProvider : IHoistProvider {
    private const val TAG = "hoist"

    override var mainActivityClassName: String? = null

    /** What currently keeps landing pages from opening (a deep link to a play, or nothing). */
    var blockType: HoistBlockType? = null
        private set

    override fun jumpToPage(context: Context?, url: String?) {
        if (url.isNullOrBlank()) return
        val hideNav = runCatching { Uri.parse(url).getQueryParameter("hideNav") }.getOrNull() == "true"
        IWebProvider.insOrNull()?.startToH5(url, null, !hideNav)
    }

    override fun setIsBlockHoistFromDeepLink(type: HoistBlockType?) {
        blockType = type
    }

    override fun getHoistData(activity: Activity) {
        LOG.D(TAG, "no landing for this launch (block: $blockType)")
    }

    override fun sendEvent(event: String, param1: String, param2: String) {
        LOG.D(TAG, "event $event $param1 $param2")
    }

    override fun registerCallback(callback: (Boolean) -> Unit) {
        LOG.D(TAG, "landing callback registered")
    }

    override fun getVisitorId() {
        LOG.D(TAG, "visitor id requested")
    }
}

package com.torbedor.eva.hoist.impl

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.eva.hoist.api.HoistBlockType
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.annotation.Route
import com.torbedor.utils.LOG
import org.json.JSONObject

/**
 * The app's paid-traffic landing. The landing service is not part of this build, so no landing is
 * fetched and no landing ever happens: registered callbacks are never told of one, and no play or
 * page is asked for unless set here. Pages open through the web provider; campaign events are tracked.
 */
@Route(path = IHoistProvider.PATH)
object HoistProvider : IHoistProvider, ITrackable {
    private const val TAG = "hoist"

    override var mainActivityClassName: String? = null

    /** What currently keeps landing pages from opening (a deep link to a play, or nothing). */
    var blockType: HoistBlockType? = null
        private set

    /** Whether the episode player is open. */
    var inEpisodes = false
        private set

    private var toufangOpenPageUrl: String? = null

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

    override fun sendEvent(event: String, reqResult: String, errorCode: String, errMsg: String, extra: JSONObject.() -> Unit) {
        val params = JSONObject().put("req_result", reqResult).put("error_code", errorCode).put("err_msg", errMsg)
        doTrackEvent(event, params.apply(extra))
    }

    override fun sendEvent(event: String, vararg params: Pair<String, String?>) {
        doTrackEvent(event, JSONObject().apply { params.forEach { (k, v) -> put(k, v) } })
    }

    override fun setInEpisodes(inEpisodes: Boolean) {
        this.inEpisodes = inEpisodes
    }

    override fun registerCallback(callback: (Boolean) -> Unit) {
        LOG.D(TAG, "landing callback registered")
    }

    override fun getVisitorId() {
        LOG.D(TAG, "visitor id requested")
    }

    override fun getToufangOpenPlayerId(): String? = null

    override fun getToufangOpenPageUrl(): String? = toufangOpenPageUrl

    override fun setToufangOpenPageUrl(url: String?) {
        toufangOpenPageUrl = url
    }

    override fun sendPageEvent(event: String, result: String, errorCode: String?, errorMsg: String?, onExtBuild: (JSONObject) -> Unit) {
        val params = JSONObject().put("result", result)
        errorCode?.let { params.put("error_code", it) }
        errorMsg?.let { params.put("error_msg", it) }
        doTrackEvent(event, params.also(onExtBuild))
    }
}

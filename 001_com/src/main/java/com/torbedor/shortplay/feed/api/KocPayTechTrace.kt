package com.torbedor.shortplay.feed.api

import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import org.json.JSONObject

/** Trace of a KOC (VIP) payment that failed: the pay service's code and reason. */
class KocPayTechTrace(val code: String, val msg: String) : ITrackable {
    fun report() {
        doTrackEvent("tech_koc_pay_error", JSONObject().put("code", code).put("msg", msg))
    }
}

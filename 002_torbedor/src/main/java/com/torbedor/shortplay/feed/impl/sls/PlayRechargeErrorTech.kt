package com.torbedor.shortplay.feed.impl.sls

import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import org.json.JSONObject

/** Trace of a recharge (H5 half-screen pay) that failed. */
class PlayRechargeErrorTech(val errorCode: String, val errorMessage: String) : ITrackable {
    fun report() {
        doTrackEvent("tech_play_recharge_error", JSONObject().put("code", errorCode).put("msg", errorMessage))
    }
}

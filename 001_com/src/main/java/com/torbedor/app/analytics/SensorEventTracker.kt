package com.torbedor.app.analytics

import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import org.json.JSONObject

/** Sends an analytics event that no page's tracking handle carries. */
object SensorEventTracker : ITrackable {
    @JvmStatic
    fun trackEvent(eventName: String, params: JSONObject?) {
        doTrackEvent(eventName, params)
    }
}

package com.torbedor.incentive.redpackage.base.utils

import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import org.json.JSONObject

/** Sends tracking events through a page's or view's track. */
object TrackUtils {
    @JvmStatic
    fun track(trackable: ITrackable?, event: String, params: JSONObject?) {
        trackable?.doTrackEvent(event, params ?: JSONObject())
    }
}

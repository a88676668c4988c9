package com.torbedor.app.track

import com.torbedor.utils.LOG
import org.json.JSONObject

/** Sends a tracking event: it is logged under tag "track" and given to the view track's callback. */
fun ITrackable.doTrackEvent(event: String, params: JSONObject?) {
    LOG.D("track", "$event ${params ?: "{}"}")
    (this as? ViewTrack)?.dispatch(event, params)
}

/** Puts [value] at [key] unless the object already has that key. */
fun putIfAbsent(json: JSONObject, key: String, value: Any?) {
    if (!json.has(key)) json.put(key, value)
}

/** [doTrackEvent] in call form: sends [event] through [trackable]. */
@JvmName("doTrackEventOn")
fun doTrackEvent(trackable: ITrackable, event: String, params: JSONObject?) = trackable.doTrackEvent(event, params)

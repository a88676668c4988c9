package com.torbedor.app.track

import com.torbedor.utils.LOG
import org.json.JSONObject

/** Sends a tracking event: it is logged under tag "track" and given to the view track's callback. */
fun ITrackable.doTrackEvent(eventName: String, body: JSONObject?) {
    LOG.D("track", "$eventName ${body ?: "{}"}")
    (this as? ViewTrack)?.dispatch(eventName, body)
}

/** Puts [value] at [key] unless the object already has that key. */
fun putIfAbsent(json: JSONObject, key: String, value: Any?) {
    if (!json.has(key)) json.put(key, value)
}

/** [doTrackEvent] in call form: sends [event] through [trackable]. */
@JvmName("doTrackEventOn")
fun doTrackEvent(trackable: ITrackable, event: String, params: JSONObject?) = trackable.doTrackEvent(event, params)

package com.torbedor.app.track

import android.view.View
import org.json.JSONObject

/** Tracking bound to [view]; each event sent through it is also handed to [onTrack]. */
class ViewTrack(
    val view: View,
    private val onTrack: (event: String, params: JSONObject?, view: View) -> Unit
) : IViewTrack {
    internal fun dispatch(event: String, params: JSONObject?) = onTrack(event, params, view)
}

package com.torbedor.app.track

import org.json.JSONObject

/** Puts [value] at [key] unless this object already has that key. */
fun JSONObject.putIfAbsent(key: String, value: Any?) = putIfAbsent(this, key, value)

package com.torbedor.app.shortvideo.init.umeng

import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import org.json.JSONObject

private object UserTagTrack : ITrackable

private var launchAt = 0L

/** Marks the start of a use session. */
fun startLaunchUserTag() {
    launchAt = System.currentTimeMillis()
    UserTagTrack.doTrackEvent("user_tag_launch", null)
}

/** Ends the use session with its length. */
fun destroyUserTag() {
    if (launchAt == 0L) return
    UserTagTrack.doTrackEvent("user_tag_exit", JSONObject().put("duration_ms", System.currentTimeMillis() - launchAt))
    launchAt = 0L
}

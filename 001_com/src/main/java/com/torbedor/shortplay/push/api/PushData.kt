package com.torbedor.shortplay.push.api

import android.content.Intent
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import org.json.JSONObject

/** A received push: its ids and where it leads. */
data class PushData(
    val pushId: String? = null,
    val pushType: String? = null,
    val copyWritingId: String? = null,
    val target: String? = null,
)

private object PushTrack : ITrackable

private fun PushData.toJson() = JSONObject()
    .put("push_id", pushId)
    .put("push_type", pushType)
    .put("copy_writing_id", copyWritingId)
    .put("target", target)

/** Traces a push whose jump failed. */
fun reportTechTracePushError(data: PushData, msg: String) {
    PushTrack.doTrackEvent("tech_trace_push_error", data.toJson().put("msg", msg))
}

/** Traces the in-app intent a push produced. */
fun reportTechTraceReceiveInnerIntent(data: PushData, intent: Intent) {
    PushTrack.doTrackEvent("tech_trace_push_inner_intent", data.toJson().put("intent", intent.toUri(0)))
}

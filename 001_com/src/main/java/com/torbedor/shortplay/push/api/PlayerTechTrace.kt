package com.torbedor.shortplay.push.api

import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import org.json.JSONObject

/** Traces of a play opened from a push, from the jump to the player's close. */
private object PlayerTrace : ITrackable

private fun PushData.traceJson() = JSONObject()
    .put("push_id", pushId)
    .put("push_type", pushType)
    .put("copy_writing_id", copyWritingId)
    .put("target", target)

/** The player was opened for the play [collectionCode]. */
fun reportTechTraceJumpPlayer(data: PushData, collectionCode: String) {
    PlayerTrace.doTrackEvent("tech_trace_push_jump_player", data.traceJson().put("play_id", collectionCode))
}

/** A step of the player page ([behavior]). */
fun PushData.reportTechTracePlayerBehavior(behavior: String) {
    PlayerTrace.doTrackEvent("tech_trace_push_player_behavior", traceJson().put("behavior", behavior))
}

/** The episodes arrived. */
fun reportTechTracePlayerPlayerRequestSuccess(data: PushData, isRefresh: Boolean, time: Long, state: String) {
    PlayerTrace.doTrackEvent(
        "tech_trace_push_player_request_success",
        data.traceJson().put("is_refresh", isRefresh).put("time", time).put("state", state)
    )
}

/** The episodes failed to arrive. */
fun reportTechTracePlayerPlayerRequestError(data: PushData, isRefresh: Boolean, code: Int, msg: String?, time: Long) {
    PlayerTrace.doTrackEvent(
        "tech_trace_push_player_request_error",
        data.traceJson().put("is_refresh", isRefresh).put("code", code).put("msg", msg).put("time", time)
    )
}

/** The player closed after [duration] ms, having reached [maxState]. */
fun reportTechTracePlayerPlayerClose(data: PushData, maxState: Int, duration: Long) {
    PlayerTrace.doTrackEvent(
        "tech_trace_push_player_close",
        data.traceJson().put("max_state", maxState).put("duration", duration)
    )
}

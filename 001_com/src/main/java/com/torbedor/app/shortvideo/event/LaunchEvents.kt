package com.torbedor.app.shortvideo.event

import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.utils.LOG
import org.json.JSONObject

private object AppTrack : ITrackable

/** The deep link that could not be handled. */
data class DeepLinkData(val shortPlayId: String, val target: String, val uri: String)

/** A technical trace of a deep link that failed. */
class DeepLinkErrorTechTrace(private val data: DeepLinkData, private val msg: String) {
    fun report(isError: Boolean) {
        val params = JSONObject()
            .put("short_play_id", data.shortPlayId)
            .put("target", data.target)
            .put("uri", data.uri)
            .put("msg", msg)
            .put("is_error", isError)
        AppTrack.doTrackEvent("tech_trace_deeplink", params)
    }
}

/** Reports the steps of a paid-traffic launch (2: account changed, 5: main page shown). */
object TFReporter {
    @JvmStatic
    fun report(step: Int) {
        LOG.D("TFReporter", "step $step, source ${initAppData.startSource}")
        AppTrack.doTrackEvent("tf_report", JSONObject().put("step", step))
    }
}

/** Tracks this launch with what is known about it. */
fun sendLaunchEvent() {
    val data = synchronized(initAppData) { initAppData.copy() }
    val params = JSONObject()
        .put("start_source", data.startSource ?: "icon")
        .put("start_type", data.startType ?: "")
        .put("is_first_install", data.isFirstInstall)
    data.shortPlayId?.let { params.put("short_play_id", it) }
    data.deepLinkUrl?.let { params.put("deeplink_url", it) }
    AppTrack.doTrackEvent("app_launch", params)
}

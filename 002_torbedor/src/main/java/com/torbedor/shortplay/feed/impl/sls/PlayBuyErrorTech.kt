/*
 * Sends one "tech_play_buy_error" tracking event for a failed episode purchase.
 */
package com.torbedor.shortplay.feed.impl.sls

import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import org.json.JSONObject

/** Trace of a failed episode purchase. */
class PlayBuyErrorTech(val code: String, val msg: String, val playId: String, val episodeIds: String) : ITrackable {
    /**
     * Each call sends another event with the same four fields; nothing stops a second report.
     */
    fun report() {
        doTrackEvent(
            "tech_play_buy_error",
            JSONObject().put("code", code).put("msg", msg).put("play_id", playId).put("episode_ids", episodeIds)
        )
    }
}

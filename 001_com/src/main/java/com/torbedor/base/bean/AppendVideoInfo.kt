package com.torbedor.base.bean

import com.torbedor.app.track.putIfAbsent
import org.json.JSONObject

/** Adds this episode's play and episode to a tracking event's [json]. */
fun ExternalVideoModel.appendVideoInfo(json: JSONObject) {
    json.putIfAbsent("duanju_id", collectionInfo?.playId ?: "")
    json.putIfAbsent("duanju_name", collectionInfo?.playName ?: "")
    json.putIfAbsent("juji_id", juJiId ?: 0)
    json.putIfAbsent("juji_name", episodesJuJiName ?: "")
}

/** [appendVideoInfo] in call form; a null [videoModel] adds nothing. */
@JvmName("appendVideoInfoOf")
fun appendVideoInfo(videoModel: ExternalVideoModel?, json: JSONObject) {
    videoModel?.appendVideoInfo(json)
}

package com.torbedor.shortplay.feed.impl.player.block

import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import org.json.JSONObject

/** Puts the play and episode of [video] (duanju_id/name, juji_id/name) into this tracking body. */
fun JSONObject.putVideoBaseInfo(video: VideoModel?): JSONObject = apply {
    video ?: return@apply
    putIfAbsent("duanju_id", video.collectionInfo?.playId)
    putIfAbsent("duanju_name", video.collectionInfo?.playName)
    putIfAbsent("juji_id", (video as? ExternalVideoModel)?.juJiId?.toString() ?: video.collectionInfo?.id)
    putIfAbsent("juji_name", (video as? ExternalVideoModel)?.episodesJuJiName ?: video.collectionInfo?.order?.toString())
}

/** Same for the episode of [block]'s page; with [withRequestId] also its request (chain) id. */
fun JSONObject.putVideoBaseInfo(block: Block, withRequestId: Boolean = false): JSONObject = apply {
    val video = block.getData(VideoModel::class.java)
    putVideoBaseInfo(video)
    if (withRequestId) putIfAbsent("request_id", (video as? ExternalVideoModel)?.chainId)
}

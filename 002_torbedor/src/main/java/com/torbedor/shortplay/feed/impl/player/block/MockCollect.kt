package com.torbedor.shortplay.feed.impl.player.block

import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.mmkvstore.KVStorage

/** Store of the mock short plays collected on this device (they never reach the server). */
const val MOCK_COLLECT_STORE = "mock_collect"
private const val KEY_PLAY_IDS = "play_ids"

private object MockCollectStorage : KVStorage()

/** Collects mock short play [model] locally: its play id joins the stored set. Blocking I/O. */
fun mockCollect(model: VideoModel) {
    val playId = model.collectionInfo?.playId ?: return
    val ids = MockCollectStorage.obtainSP(MOCK_COLLECT_STORE).getStringSet(KEY_PLAY_IDS, null).orEmpty()
    val editor = MockCollectStorage.obtainEditor(MOCK_COLLECT_STORE).putStringSet(KEY_PLAY_IDS, ids + playId)
    MockCollectStorage.doCommit(editor)
}

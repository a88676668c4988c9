package com.torbedor.eva.mine.provider

import com.torbedor.mmkvstore.KVStorage

/**
 * The plays (by collection id) known to be taken offline, kept in the app's storage so the watch
 * history can mark them on later starts.
 */
object OfflineMarks : KVStorage() {
    private const val SP_NAME = "mine_offline_marks"
    private const val KEY = "offline_collection_ids"

    @Volatile
    private var cache: Set<String>? = null

    fun set(collectionId: String, offline: Boolean) {
        val ids = reload().toMutableSet()
        if (offline) ids.add(collectionId) else ids.remove(collectionId)
        doCommit(obtainEditor(SP_NAME).putStringSet(KEY, ids))
        cache = ids
    }

    fun isOffline(collectionId: String?): Boolean =
        !collectionId.isNullOrEmpty() && (cache ?: reload()).contains(collectionId)

    /** Reads the marks again from storage. */
    fun reload(): Set<String> =
        HashSet(obtainSP(SP_NAME).getStringSet(KEY, emptySet()) ?: emptySet()).also { cache = it }
}

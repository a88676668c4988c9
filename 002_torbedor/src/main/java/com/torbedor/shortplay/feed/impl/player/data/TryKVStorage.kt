/*
 * Keeps a device-wide set of video ids whose trial is over, rewriting the whole set on each
 * change.
 */
package com.torbedor.shortplay.feed.impl.player.data

import com.torbedor.mmkvstore.KVStorage

/** The videos whose trial (try-watch or try-listen) the user has used up. */
object TryKVStorage : KVStorage() {
    private const val NAME = "try_storage"
    private const val KEY = "try_over_vids"

    /**
     * A missing key reads as empty. Saving an id already there, or clearing one that is absent,
     * writes back the same set.
     */
    private fun vids(): Set<String> = obtainSP(NAME).getStringSet(KEY, emptySet()).orEmpty()

    fun saveTryOver(vid: String) {
        doCommit(obtainEditor(NAME).putStringSet(KEY, vids() + vid))
    }

    fun isTryOver(vid: String): Boolean = vid in vids()

    fun clearTryOver(vid: String) {
        doCommit(obtainEditor(NAME).putStringSet(KEY, vids() - vid))
    }
}

package com.torbedor.shortplay.feed.impl.player.data

import com.torbedor.mmkvstore.KVStorage

/** The episodes (by vid) whose trial was watched to its end. */
object TryKVStorage : KVStorage() {
    private const val NAME = "try_over"

    fun saveTryOver(vid: String?) {
        if (vid.isNullOrEmpty()) return
        doCommit(obtainEditor(NAME).putBoolean(vid, true))
    }

    fun isTryOver(vid: String?): Boolean = !vid.isNullOrEmpty() && obtainSP(NAME).getBoolean(vid, false)

    fun clearTryOver(vid: String?) {
        if (vid.isNullOrEmpty()) return
        doCommit(obtainEditor(NAME).remove(vid))
    }
}

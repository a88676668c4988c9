package com.torbedor.shortplay.feed.impl.player.data

import com.torbedor.mmkvstore.KVStorage

/** Which theater activity overlay ("<account>_<material id>") was shown last, so it shows once. */
object TheaterActivityOverlayKVStorage : KVStorage() {
    private const val NAME = "theater_activity_overlay"
    private const val KEY_LAST_SHOWN = "last_shown_resource_id"

    var lastShownResourceId: String?
        get() = obtainSP(NAME).getString(KEY_LAST_SHOWN, null)
        set(value) {
            obtainEditor(NAME).putString(KEY_LAST_SHOWN, value).apply()
        }
}

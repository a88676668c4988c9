package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

/** A tap or gesture on a page of the short-video pager: which one ([type]) and its details ([extra]). */
data class ClickEvent(val type: String, val extra: Map<String, Any?> = emptyMap()) {
    companion object {
        /** Data key the page's views post their [ClickEvent]s under. */
        const val KEY = "click_event"
    }
}

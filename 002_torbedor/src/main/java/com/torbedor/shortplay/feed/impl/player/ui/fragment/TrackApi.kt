package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.utils.LOG

/** The page the tracking events come from now: its name and the parameters it was entered with, logged. */
object TrackApi {
    fun setPageParams(params: Map<String, String>) {
        LOG.D("track", "page params $params")
    }

    fun setPageName(name: String) {
        LOG.D("track", "page name $name")
    }
}

package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.utils.LOG

/** The page the tracking events come from now: its name and the parameters it was entered with. */
object TrackApi {
    var currentPageName: String = ""
        private set
    var currentPageParams: Map<String, String> = emptyMap()
        private set

    fun setPageParams(params: Map<String, String>) {
        currentPageParams = params
        LOG.D("track", "page params $params")
    }

    fun setPageName(name: String) {
        currentPageName = name
        LOG.D("track", "page name $name")
    }
}

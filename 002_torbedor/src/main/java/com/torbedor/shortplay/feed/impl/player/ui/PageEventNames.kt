package com.torbedor.shortplay.feed.impl.player.ui

import com.torbedor.app.track.ITrackPage

/** The tracking event sent when [fragment]'s page shows: "enter_<page type>_page", e.g. "enter_play_page". */
fun enterEventName(fragment: ITrackPage?): String = "enter_${fragment?.pageType.orEmpty()}_page"

/** The bottom-bar tab a page of [pageType] sits under, or null when it is no tab page. */
fun getBarTab(pageType: String?): String? = when (pageType) {
    "recommend" -> "推荐"
    "theater" -> "剧场"
    "mine" -> "我的"
    else -> null
}

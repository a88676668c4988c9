package com.torbedor.shortplay.feed.impl.player.ui

import com.torbedor.app.track.ITrackPage
import com.torbedor.app.vod.scene.data.model.VideoModel

/** The tracking event sent when [fragment]'s page shows: "enter_<page type>_page", e.g. "enter_play_page". */
fun enterEventName(fragment: ITrackPage?): String = "enter_${fragment?.pageType.orEmpty()}_page"

/** The bottom-bar tab a page of [pageType] sits under, or null when it is no tab page. */
fun getBarTab(pageType: String?): String? = when (pageType) {
    "recommend" -> "推荐"
    "theater" -> "剧场"
    "mine" -> "我的"
    else -> null
}

/** The bottom-bar tab a page of this page type sits under, or null when it is no tab page. */
@JvmName("barTabOf")
fun String.getBarTab(): String? = getBarTab(this)

/** The tracking event sent when content shows on [fragment]'s page: "show_<page type>_page". */
fun showEventName(fragment: ITrackPage?): String = "show_${fragment?.pageType.orEmpty()}_page"

/** The tracking event sent on a click on [fragment]'s page: "click_<page type>_page". */
fun clickEventName(fragment: ITrackPage?): String = "click_${fragment?.pageType.orEmpty()}_page"

/** Where [model]'s content came from, as its extras name it ("" when unnamed). */
fun getContentSource(model: VideoModel?): String = model?.extra?.get("content_source")?.toString().orEmpty()

package com.torbedor.shortplay.feed.impl.player.block

/** An exposure of a play's name cover on a player page: event, play, position, page kind, and whether it shows. */
data class PlayNameBlockExposeCoverInfo(
    val eventName: String,
    val duanjuId: String,
    val position: String,
    val pageType: PageType,
    val isShow: Boolean,
) {
    enum class PageType(val value: String) {
        RECOMMEND("recommend"),
        PLAY("play"),
        OTHER("");

        companion object {
            fun fromValue(value: String?): PageType = values().firstOrNull { it.value == value } ?: OTHER
        }
    }
}

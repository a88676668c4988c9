package com.torbedor.shortplay.feed.impl.player.block

/** An exposure of a play's name cover: event, play id, position, the page it shows on, and whether it is showing. */
data class PlayNameBlockExposeCoverInfo(
    val eventName: String,
    val duanjuId: String,
    val position: String,
    val pageType: PageType,
    val isShow: Boolean,
) {
    enum class PageType(val value: String) {
        PLAY("play"),
        RECOMMEND("recommend"),
        OTHER("");

        companion object {
            fun fromValue(value: String?): PageType = values().firstOrNull { it.value == value } ?: OTHER
        }
    }
}

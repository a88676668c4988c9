package com.torbedor.shortplay.feed.impl.player.ui.content

import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.http
import com.torbedor.shortplay.feed.impl.player.bean.content.CusDataConvert
import com.torbedor.shortplay.feed.impl.viewmodel.repository.ContentStoreRepository

/** Tells the server that the red dot of [view]'s channel was tapped, so it stops offering it. */
internal fun TabClickRequest(view: ContentTabItemView) {
    val tab = view.tab ?: return
    val params = mapOf(
        "usr" to account().name,
        "channel_key" to tab.key,
        "short_play_ids" to (tab.extraMap[CusDataConvert.EXTRA_KEY_CHANNEL_PLAY_IDS] as? String).orEmpty(),
    )
    runCatching {
        http().request<Any>(Any::class.java, TabClickFetch(ContentStoreRepository.URL_RED_DOT_CLICK, TabClickParams(params)))
    }
}

package com.torbedor.shortplay.feed.impl.player.bean

import android.view.View
import com.torbedor.app.vod.scene.api.VodItem

/** An in-feed ad page of the episode pager, showing [adView]. */
class ADVodItem(val adView: View) : VodItem {
    override val uuid: String by VodItem.uuid()
}

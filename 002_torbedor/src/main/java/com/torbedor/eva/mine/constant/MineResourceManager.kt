package com.torbedor.eva.mine.constant

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.torbedor.eva.mine.impl.R

/**
 * Local icons of the VIP benefits the server names by key. A key with no local icon gives null,
 * and the caller drops that benefit.
 */
object MineResourceManager {
    const val STYLE_CONCISE = "concise"
    const val STYLE_DETAIL = "detail"

    private val icons = mapOf(
        "ad_free" to R.drawable.bg_mine_vip_ad_free,
        "watch_new" to R.drawable.bg_mine_vip_watch_new,
        "hd" to R.drawable.bg_mine_vip_hd,
    )

    /** The icon of benefit [icon] for [style] ("concise" or "detail"); both styles share one set. */
    fun getDrawable(ctx: Context, icon: String?, style: String): Drawable? {
        if (style != STYLE_CONCISE && style != STYLE_DETAIL) return null
        val id = icons[icon] ?: return null
        return runCatching { AppCompatResources.getDrawable(ctx, id) }.getOrNull()
    }
}

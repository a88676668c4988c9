/*
 * Shows a text notice in a PopupWindow over an activity and removes it after a delay posted
 * through HandlerUtil. Each call creates a new popup, so notices shown close together stack on
 * screen.
 */
package com.torbedor.shortplay.feed.impl.player.ui.view.vip_toast

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.torbedor.utils.HandlerUtil

/** Short VIP notices shown over a page for a while. */
object VipPopupManager {
    enum class Type(val text: String) {
        UNLOCK_DRAMA_BENEFITS("会员专享：全场好剧免费看"),
    }

    /** Shows [type]'s notice over [anchor] at [gravity] (+[x], [y]) for [durationMs] ms. */
    fun show(activity: Activity, anchor: View, type: Type, gravity: Int, x: Int, y: Int, durationMs: Long) {
        // A finishing or destroyed activity, or an anchor not yet attached to a window, cannot
        // host a popup, so nothing is shown.
        if (activity.isFinishing || activity.isDestroyed || anchor.windowToken == null) return
        val text = TextView(activity).apply {
            this.text = type.text
            setTextColor(Color.WHITE)
            // Black with alpha 0xCC, about 80% opaque.
            setBackgroundColor(Color.parseColor("#CC000000"))
            // Raw pixels, not dp, so the padding looks smaller on denser screens.
            setPadding(32, 16, 32, 16)
        }
        val popup = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.showAtLocation(anchor, gravity, x, y)
        // The delayed dismiss is not tied to the activity, and runCatching absorbs a failure if
        // the window is already gone when the delay ends.
        HandlerUtil.postDelay(durationMs) { runCatching { popup.dismiss() } }
    }
}

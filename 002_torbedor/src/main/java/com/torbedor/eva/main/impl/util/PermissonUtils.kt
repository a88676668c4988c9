/*
 * Shows a translucent black banner with a rationale text across the top of an activity's window,
 * then hides it after SHOW_MS if it is still showing.
 */
package com.torbedor.eva.main.impl.util

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.torbedor.eva.main.impl.R
import com.torbedor.utils.HandlerUtil

/** Explains a permission request at the top of the screen while the system asks. */
object PermissonUtils {
    private const val SHOW_MS = 5000L

    fun showPrivacyPopupWindow(activity: Activity?) {
        // With no activity or no decor view, nothing is shown.
        val act = activity ?: return
        val decor = act.window?.decorView ?: return
        val text = TextView(act).apply {
            setText(R.string.rationale_location_contacts)
            setTextColor(Color.WHITE)
            setBackgroundColor(0xCC000000.toInt())
            // 16 dp converted to pixels, so at density 3.0 the padding is 48 px.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        val popup = PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Showing is deferred onto the decor view's queue, and the finishing check there skips any
        // activity that started closing meanwhile.
        decor.post {
            if (act.isFinishing) return@post
            popup.showAtLocation(decor, Gravity.TOP, 0, 0)
            // The isShowing check skips the dismiss when the popup is already gone.
            HandlerUtil.postDelay(SHOW_MS) { if (popup.isShowing) popup.dismiss() }
        }
    }
}

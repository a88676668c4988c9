/*
 * Handles taps on a TextView's clickable spans itself: on a press or release it maps the touch
 * point to a character offset, clicks the first span there only on release, and clears any
 * selection so no highlight is drawn. Touches that hit no span, and all other actions, clear the
 * selection and return false without reaching the base method's handling.
 */
package com.torbedor.eva.mine.ui.widget

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * A link movement method that clicks the span under the finger without selecting it, so a tapped
 * link gets no highlight background.
 */
class NoBackgroundLinkMovementMethod : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            val layout = widget.layout ?: return false
            // Converts view coordinates to layout coordinates; for example, a tap at x=50 with 10
            // px left padding and no scroll lands at layout x=40.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            val links = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                // The press is consumed too but clicks nothing; only the release calls onClick.
                if (action == MotionEvent.ACTION_UP) links[0].onClick(widget)
                Selection.removeSelection(buffer)
                return true
            }
        }
        Selection.removeSelection(buffer)
        return false
    }
}

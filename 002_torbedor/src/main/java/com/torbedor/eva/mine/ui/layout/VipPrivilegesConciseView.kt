/*
 * A horizontal LinearLayout that rebuilds its children from a list of privilege items on each
 * setItems call, one vertical cell per item with the icon above its label.
 */
package com.torbedor.eva.mine.ui.layout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** A row of VIP privileges, each an icon over its label, sharing the width equally. */
class VipPrivilegesConciseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    class PrivilegeItem(val icon: Drawable, val text: String)

    init {
        orientation = HORIZONTAL
    }

    fun setItems(items: List<PrivilegeItem>) {
        // Earlier cells are dropped, so repeated calls replace the row rather than add to it.
        removeAllViews()
        val iconSize = dp(28)
        items.forEach { item ->
            val cell = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
            }
            cell.addView(ImageView(context).apply { setImageDrawable(item.icon) }, LayoutParams(iconSize, iconSize))
            cell.addView(TextView(context).apply {
                text = item.text
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                setTextColor(Color.parseColor("#8A5A2B"))
                gravity = Gravity.CENTER
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(4) })
            // Width 0 with weight 1 gives each cell an equal share, e.g. four items on a 360 px
            // row get 90 px each.
            addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /**
     * Rounds dp to the nearest pixel, e.g. 28 dp at density 2 is 56 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density + 0.5f).toInt()
}

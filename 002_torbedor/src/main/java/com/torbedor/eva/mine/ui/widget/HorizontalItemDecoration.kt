package com.torbedor.eva.mine.ui.widget

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [spaceDp] dp between the items of a horizontal list (none after the last one). */
class HorizontalItemDecoration(spaceDp: Int) : RecyclerView.ItemDecoration() {
    private val space = (spaceDp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.right = if (position in 0 until count - 1) space else 0
    }
}

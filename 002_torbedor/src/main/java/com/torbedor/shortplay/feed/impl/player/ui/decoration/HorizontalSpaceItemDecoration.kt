package com.torbedor.shortplay.feed.impl.player.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** [horizontalSpace] between the items of a horizontal list, [edgeSpace] before the first and after the last. */
class HorizontalSpaceItemDecoration(
    private val horizontalSpace: Int,
    private val edgeSpace: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.left = if (position == 0) edgeSpace else horizontalSpace / 2
        outRect.right = if (position == last) edgeSpace else horizontalSpace / 2
    }
}

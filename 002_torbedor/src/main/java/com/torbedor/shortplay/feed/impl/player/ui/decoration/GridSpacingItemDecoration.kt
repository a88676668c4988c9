/*
 * Splits the spacing so that every column loses the same total width. With 3 columns, hSpacing 30
 * and edges, the left/right pairs are 30/10, 20/20 and 10/30. Each item loses 40, and each inner
 * gap is 10+20=30. Without edges the pairs are 0/20, 10/10 and 20/0.
 */
package com.torbedor.shortplay.feed.impl.player.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces a grid of [spanCount] columns by [hSpacing] between columns and [vSpacing] between rows, and at the edges with [includeEdge]. */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val hSpacing: Int,
    private val vSpacing: Int,
    private val includeEdge: Boolean,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // RecyclerView.NO_POSITION (-1), as during a removal animation, leaves the offsets
        // untouched.
        if (position < 0) return
        // Assumes each item spans exactly one column.
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = hSpacing - column * hSpacing / spanCount
            outRect.right = (column + 1) * hSpacing / spanCount
            if (position < spanCount) outRect.top = vSpacing
            outRect.bottom = vSpacing
        } else {
            outRect.left = column * hSpacing / spanCount
            outRect.right = hSpacing - (column + 1) * hSpacing / spanCount
            if (position >= spanCount) outRect.top = vSpacing
        }
    }
}

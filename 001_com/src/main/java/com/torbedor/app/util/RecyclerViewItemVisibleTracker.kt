package com.torbedor.app.util

import androidx.recyclerview.widget.LinearLayoutManager

/** Tells each list position once, the first time it is seen fully on screen. */
class RecyclerViewItemVisibleTracker(private val layoutManager: LinearLayoutManager) {
    private val seen = HashSet<Int>()

    /** Hands [callback] every fully visible position not told before. */
    fun checkVisibility(callback: (Int) -> Unit) {
        val first = layoutManager.findFirstCompletelyVisibleItemPosition()
        val last = layoutManager.findLastCompletelyVisibleItemPosition()
        if (first < 0 || last < first) return
        for (position in first..last) {
            if (seen.add(position)) callback(position)
        }
    }
}

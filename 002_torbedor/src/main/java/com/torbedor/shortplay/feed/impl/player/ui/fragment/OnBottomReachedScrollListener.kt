/*
 * Scroll listener that reports bottom-of-list state through a callback: false while the last item
 * is not fully visible, and true once per arrival at the end while scrolling forward.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class OnBottomReachedScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val onBottomReached: (Boolean) -> Unit,
) : RecyclerView.OnScrollListener() {
    /**
     * Latches after the true callback so it fires only once until the user scrolls away from the
     * end.
     */
    private var isBottomReached = false

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
    ) {
        super.onScrolled(recyclerView, dx, dy)
        val itemCount = layoutManager.itemCount
        val lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
        // 判断是否还没滑到底部
        if (lastItemPosition < itemCount - 1) {
            // Scrolling above the end resets the latch and reports false on every such scroll
            // event, not only on changes.
            isBottomReached = false
            onBottomReached(false)
        }
        // 判断是否滑动到了底部
        val isScrolledToBottom =
            when (layoutManager.orientation) {
                // Needs forward movement along the layout axis, and the last fully visible index
                // must equal itemCount - 1, e.g. 9 of 10 items.
                LinearLayoutManager.HORIZONTAL -> dx > 0
                LinearLayoutManager.VERTICAL -> dy > 0
                else -> false
            } && lastItemPosition == itemCount - 1
        // 只有第一次到达底部时触发回调
        if (!isBottomReached && isScrolledToBottom) {
            isBottomReached = true
            onBottomReached(true)
        }
    }
}

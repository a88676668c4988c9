package com.torbedor.shortplay.feed.impl.player.utils

/** Episode lists are requested in pages of 30: orders 1-30 are page 0, 31-60 page 1, … */
object PageComputeHelper {
    const val PAGE_SIZE = 30

    /** The page (0-based) episode [order] (1-based) is on. */
    fun getPage(order: Int): Int = (order.coerceAtLeast(1) - 1) / PAGE_SIZE

    /** The first order of the page episode [order] is on, e.g. 31 for 45. */
    fun getPageStartIndex(order: Int): Int = getPage(order) * PAGE_SIZE + 1
}

package com.torbedor.shortplay.feed.impl.player.utils

/** Episodes come in pages of [PAGE_SIZE]; orders start at 1. */
object PageComputeHelper {
    const val PAGE_SIZE = 30

    /** The 0-based page of [order]. */
    fun getPage(order: Int): Int = if (order <= 0) 0 else (order - 1) / PAGE_SIZE

    /** The first order of the page holding [order]. */
    fun getPageStartIndex(order: Int): Int = getPage(order) * PAGE_SIZE + 1
}

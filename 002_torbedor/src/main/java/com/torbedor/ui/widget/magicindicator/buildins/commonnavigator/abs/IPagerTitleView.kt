package com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.abs

/** A tab title that follows its pager: selected, deselected, and the share of a swipe in between. */
interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)

    fun onDeselected(index: Int, totalCount: Int)

    fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)

    fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean)
}

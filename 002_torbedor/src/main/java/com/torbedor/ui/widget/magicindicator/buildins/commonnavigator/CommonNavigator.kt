/*
 * Lays title views in a horizontal row inside a scroll view with no scroll bar and passes pager
 * events to the titles that implement IPagerTitleView; other children are laid out but skipped.
 * setTitleViews must run first, because it replaces the titles, binds each click to its index and
 * clears the remembered selection.
 */
package com.torbedor.ui.widget.magicindicator.buildins.commonnavigator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * A scrolling row of tab titles driven by a pager: the pager's scroll and selection are passed on
 * to the titles that are [IPagerTitleView]s, and the selected title is scrolled into view.
 */
class CommonNavigator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val mScrollView = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false }
    private val mTitleContainer = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    /**
     * Last index passed to onPageSelected, or -1 until the first selection after setTitleViews.
     */
    private var selected = -1

    init {
        mScrollView.addView(mTitleContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(mScrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val titleCount: Int get() = mTitleContainer.childCount

    fun getTitleView(index: Int): View? = mTitleContainer.getChildAt(index)

    /** Shows [titles]; a tap on title i calls [onClick] with i. */
    fun setTitleViews(titles: List<View>, onClick: (Int) -> Unit) {
        mTitleContainer.removeAllViews()
        // The old index would point at a title that no longer exists.
        selected = -1
        titles.forEachIndexed { i, view ->
            view.setOnClickListener { onClick(i) }
            mTitleContainer.addView(view, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    fun onPageScrolled(position: Int, positionOffset: Float) {
        val count = titleCount
        // There is nothing to blend at rest (offset 0) or from the last title, which has no right
        // neighbour.
        if (positionOffset <= 0f || position + 1 >= count) return
        (getTitleView(position) as? IPagerTitleView)?.onLeave(position, count, positionOffset, true)
        (getTitleView(position + 1) as? IPagerTitleView)?.onEnter(position + 1, count, positionOffset, true)
    }

    fun onPageSelected(position: Int) {
        val count = titleCount
        for (i in 0 until count) {
            val title = getTitleView(i) as? IPagerTitleView ?: continue
            if (i == position) {
                title.onEnter(i, count, 1f, true)
                title.onSelected(i, count)
            } else if (i == selected || selected == -1) {
                title.onLeave(i, count, 1f, true)
                title.onDeselected(i, count)
            }
        }
        selected = position
        // Posted so that it runs after layout. For example, left 300, width 100 and navigator
        // width 500 scroll to 300 - 200 = 100, which centres the title.
        getTitleView(position)?.let { v -> mScrollView.post { mScrollView.smoothScrollTo(v.left - (width - v.width) / 2, 0) } }
    }
}

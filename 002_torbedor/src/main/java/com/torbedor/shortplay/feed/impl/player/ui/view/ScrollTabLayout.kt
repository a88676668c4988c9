/*
 * A Material TabLayout that passes each horizontal scroll change, with new and old offsets, to one
 * optional listener. Setting a listener replaces the previous one, and null removes it.
 */
package com.torbedor.shortplay.feed.impl.player.ui.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/** A tab row that tells a listener when it scrolls sideways. */
class ScrollTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TabLayout(context, attrs) {
    private var scrollViewListener: ((ScrollTabLayout, Int, Int, Int, Int) -> Unit)? = null

    fun setScrollViewListener(listener: ((ScrollTabLayout, Int, Int, Int, Int) -> Unit)?) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Runs after the superclass, so the tab row has already handled the scroll.
        scrollViewListener?.invoke(this, l, t, oldl, oldt)
    }
}

/*
 * A smart-refresh header made of one centred progress spinner. The refresh layout calls
 * onStateChanged on each change of state, and the spinner turns only while the state is refreshing
 * or just released for refresh.
 */
package com.torbedor.shortplay.feed.impl.player.ui.view

import android.content.Context
import android.view.Gravity
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** Pull-to-refresh header: a round spinner, turning while the list refreshes. */
class CircleRefreshHeader(context: Context) : SimpleComponent(context, null, 0), RefreshHeader {
    private val progress = ProgressBar(context)

    init {
        gravity = Gravity.CENTER
        // 36 dp in pixels, e.g. 108 px at density 3.
        val size = (36 * resources.displayMetrics.density).toInt()
        addView(progress, RelativeLayout.LayoutParams(size, size).apply { addRule(CENTER_IN_PARENT) })
        // A floor of 60 dp keeps room around the 36 dp spinner; at density 3 that is 180 px.
        minimumHeight = (60 * resources.displayMetrics.density).toInt()
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Any other state, e.g. pulling down, sets the bar back to determinate.
        progress.isIndeterminate = newState == RefreshState.Refreshing || newState == RefreshState.RefreshReleased
    }
}

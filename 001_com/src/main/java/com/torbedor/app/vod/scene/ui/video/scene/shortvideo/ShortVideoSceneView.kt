/*
 * ShortVideoSceneView nests the page view inside a SmartRefreshLayout, which sits inside this
 * frame. Refresh and load-more listeners come from the caller. Every list the page view shows ends
 * both indicators. Blocks added here join the page view's own manager, whose container is the page
 * view, so their views sit over the pager.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager

/** The short-video scene: a [ShortVideoPageView] in a pull-to-refresh / load-more layout, plus page-level blocks. */
class ShortVideoSceneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private val pageView = ShortVideoPageView(context)

    val smartRefreshLayout = SmartRefreshLayout(context)

    init {
        smartRefreshLayout.addView(pageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        smartRefreshLayout.setEnableLoadMore(true)
        // onDataChanged holds a single callback, so setting it elsewhere replaces this one and the
        // indicators are no longer finished.
        addView(smartRefreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // A new list ends the pull or load-more in progress.
        pageView.onDataChanged = {
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.finishLoadMore()
        }
    }

    fun pageView(): ShortVideoPageView = pageView

    val blockManager: BlockManager
        get() = pageView.blockManager

    /**
     * That manager was built with a null fragment, so these blocks get null from getFragment.
     */
    fun addBlock(block: Block) {
        pageView.blockManager.addBlock(block)
    }

    /**
     * The indicator only finishes when the page view's setItems runs, so a refresh that ends
     * without new items leaves it showing.
     */
    fun setOnRefreshListener(listener: () -> Unit) {
        smartRefreshLayout.setOnRefreshListener { listener() }
    }

    fun setOnLoadMoreListener(listener: () -> Unit) {
        smartRefreshLayout.setOnLoadMoreListener { listener() }
    }
}

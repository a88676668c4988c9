/*
 * Builds the picker panel in code: a header with title, state, collect and close views, a
 * scrollable row of tab labels, and a 6-column grid of episode cells. setPages rebuilds the tabs,
 * and selectTab recolours them and redraws the grid. The grid always reads shownEpisodes, the list
 * of the selected tab. setCurrentOrder records the playing episode and jumps to its tab, assuming
 * 30 episodes per tab. User taps go out through onTabSelected and onEpisodeClick. Changes made by
 * code call selectTab with notify = false, so they are not echoed back.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.shortvideo.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionData
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionPageData

/**
 * The episode picker's panel: the play's title and state, a row of tabs of 30 episodes, and the grid
 * of the chosen tab's episodes (the playing one marked, locked ones with a lock).
 */
class ShortVideoSelectionDialogView(context: Context) : LinearLayout(context) {
    /**
     * Converts dp to pixels by the screen density, truncating; for example, 16 at density 2.75
     * gives 44.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    val titleView = TextView(context).apply {
        setTextColor(Color.WHITE); textSize = 16f; typeface = Typeface.DEFAULT_BOLD; maxLines = 1
    }
    val stateView = TextView(context).apply { setTextColor(0x99FFFFFF.toInt()); textSize = 12f }
    val collectView = TextView(context).apply { setTextColor(Color.WHITE); textSize = 13f; text = "收藏" }
    val closeView = TextView(context).apply { setTextColor(Color.WHITE); textSize = 18f; text = "✕"; gravity = Gravity.CENTER }
    private val tabs = LinearLayout(context)

    /** The row of tabs. */
    val tabView: View = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false; addView(tabs) }

    /**
     * With 6 columns, a full tab of 30 episodes fills 5 rows.
     */
    private val grid = RecyclerView(context).apply { layoutManager = GridLayoutManager(context, 6) }
    private var pages: List<ShortVideoSelectionPageData> = emptyList()
    private var selectedTab = 0
    private var currentOrder = 0

    var onTabSelected: ((Int) -> Unit)? = null
    var onEpisodeClick: ((ShortVideoSelectionData) -> Unit)? = null

    init {
        orientation = VERTICAL
        setPadding(dp(16), dp(16), dp(16), dp(16))
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top two corners are rounded.
        background = GradientDrawable().apply {
            setColor(0xFF1C1C1E.toInt()); cornerRadii = floatArrayOf(dp(12).toFloat(), dp(12).toFloat(), dp(12).toFloat(), dp(12).toFloat(), 0f, 0f, 0f, 0f)
        }
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                addView(titleView)
                addView(stateView)
            }, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(collectView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginEnd = dp(12) })
            addView(closeView, LayoutParams(dp(32), dp(32)))
        })
        addView(FrameLayout(context).apply {
            addView(tabView)
            // The edge shadows are created hidden and carry ids so that other code can find them;
            // nothing here shows them.
            addView(View(context).apply { id = R.id.tab_shadow_left; visibility = GONE }, FrameLayout.LayoutParams(dp(16), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START))
            addView(View(context).apply { id = R.id.tab_shadow_right; visibility = GONE }, FrameLayout.LayoutParams(dp(16), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END))
        }, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)).apply { topMargin = dp(12) })
        // The grid has a fixed 300dp height, so longer tabs scroll inside it.
        addView(grid, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(300)).apply { topMargin = dp(8) })
        grid.adapter = EpisodeAdapter()
    }

    fun setPlay(name: String, complete: Boolean, count: Int) {
        titleView.text = name
        // The state line shows either the finished wording with the total or the updated-to
        // wording, both with count.
        stateView.text = if (complete) "已完结 共${count}集" else "更新至${count}集"
    }

    fun setPages(pages: List<ShortVideoSelectionPageData>) {
        this.pages = pages
        tabs.removeAllViews()
        pages.forEachIndexed { index, page ->
            val first = page.list.firstOrNull()?.episode ?: (index * 30 + 1)
            val last = page.list.lastOrNull()?.episode ?: first
            tabs.addView(TextView(context).apply {
                text = "$first-$last"
                textSize = 14f
                gravity = Gravity.CENTER
                setPadding(dp(12), 0, dp(12), 0)
                setOnClickListener { selectTab(index, notify = true) }
            }, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Keeps the earlier tab when it still exists, otherwise clamps it. With selectedTab 4 and
        // 3 pages it picks 2; with no pages the range is 0..0, giving 0.
        selectTab(selectedTab.coerceIn(0, (pages.size - 1).coerceAtLeast(0)), notify = false)
    }

    /** Marks episode [order] as the one playing and shows its tab. */
    fun setCurrentOrder(order: Int) {
        currentOrder = order
        // Order 31 gives (31-1)/30 = 1, the second tab. An order of 0 or below selects no tab and
        // only redraws the cells.
        if (order > 0) selectTab((order - 1) / 30, notify = false) else grid.adapter?.notifyDataSetChanged()
    }

    /**
     * Both user taps (notify = true) and code (notify = false) come here; only the former tell
     * onTabSelected.
     */
    fun selectTab(index: Int, notify: Boolean) {
        selectedTab = index
        for (i in 0 until tabs.childCount) {
            (tabs.getChildAt(i) as TextView).setTextColor(if (i == index) Color.WHITE else 0x80FFFFFF.toInt())
        }
        grid.adapter?.notifyDataSetChanged()
        if (notify) onTabSelected?.invoke(index)
    }

    /** Episodes of the tab shown now. */
    val shownEpisodes: List<ShortVideoSelectionData>
        get() = pages.getOrNull(selectedTab)?.list.orEmpty()

    private inner class EpisodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                gravity = Gravity.CENTER
                textSize = 14f
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)).apply { setMargins(dp(3), dp(3), dp(3), dp(3)) }
            }) {}

        override fun getItemCount(): Int = shownEpisodes.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = shownEpisodes[position]
            (holder.itemView as TextView).apply {
                // canPlay true marks a locked episode, which gets a suffix after its number.
                text = if (item.canPlay) "${item.episode}\uD83D\uDD12" else "${item.episode}"
                // The cell whose episode equals currentOrder is coloured as the one playing.
                val playing = item.episode == currentOrder
                setTextColor(if (playing) 0xFFF64637.toInt() else Color.WHITE)
                background = GradientDrawable().apply { setColor(0xFF2C2C2E.toInt()); cornerRadius = dp(6).toFloat() }
                // The listener is set again on each bind, so a recycled cell always reports the
                // episode it shows now.
                setOnClickListener { onEpisodeClick?.invoke(item) }
            }
        }
    }
}

package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionData
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionPageData
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.ui.view.ScrollTabLayout

/**
 * The episode picker's content: the play's title, one tab per 30 episodes (with shadows at the
 * tab row's ends) and the episodes of the selected tab.
 */
class ShortVideoSelectionDialogView(context: Context) : FrameLayout(context) {
    val titleView = TextView(context).apply { textSize = 16f; setTextColor(Color.WHITE) }
    val closeView = TextView(context).apply { text = "×"; textSize = 20f; setTextColor(Color.WHITE) }
    val tabView: ScrollTabLayout = ScrollTabLayout(context).apply { tabMode = TabLayout.MODE_SCROLLABLE }
    val listView = RecyclerView(context).apply { layoutManager = GridLayoutManager(context, 6) }

    private var pages: List<ShortVideoSelectionPageData> = emptyList()
    private var curOrder = 0
    var onPageSelected: ((Int) -> Unit)? = null
    var onItemClick: ((ShortVideoSelectionData) -> Unit)? = null

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<ShortVideoSelectionData> = emptyList()
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 24)
                setTextColor(Color.WHITE)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as TextView).apply {
                text = item.episode.toString()
                alpha = if (item.canPlay) 1f else 0.5f
                setBackgroundColor(if (item.episode == curOrder) Color.DKGRAY else Color.TRANSPARENT)
                setOnClickListener { onItemClick?.invoke(item) }
            }
        }
    }

    init {
        setBackgroundColor(Color.parseColor("#E6161616"))
        listView.adapter = adapter
        val header = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(closeView)
        }
        val tabs = FrameLayout(context).apply {
            addView(tabView)
            addView(View(context).apply { id = R.id.tab_shadow_left; visibility = GONE }, LayoutParams(16, LayoutParams.MATCH_PARENT, Gravity.START))
            addView(View(context).apply { id = R.id.tab_shadow_right; visibility = GONE }, LayoutParams(16, LayoutParams.MATCH_PARENT, Gravity.END))
        }
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            addView(header)
            addView(tabs)
            addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        tabView.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showPage(tab.position)
                onPageSelected?.invoke(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /** Shows [pages] as tabs "1-30", "31-60", …, the tab of [order] selected. */
    fun setPages(pages: List<ShortVideoSelectionPageData>, order: Int) {
        val selected = if (tabView.tabCount == 0) ((order - 1).coerceAtLeast(0) / 30) else tabView.selectedTabPosition
        this.pages = pages
        curOrder = order
        if (tabView.tabCount != pages.size) {
            tabView.removeAllTabs()
            pages.forEachIndexed { index, page ->
                val first = index * 30 + 1
                tabView.addTab(tabView.newTab().setText("$first-${first + page.list.size - 1}"), false)
            }
            tabView.getTabAt(selected.coerceIn(0, (pages.size - 1).coerceAtLeast(0)))?.select()
        } else {
            showPage(selected)
        }
    }

    fun selectedItems(): List<ShortVideoSelectionData> = adapter.items

    private fun showPage(position: Int) {
        adapter.items = pages.getOrNull(position)?.list.orEmpty()
        adapter.notifyDataSetChanged()
    }
}

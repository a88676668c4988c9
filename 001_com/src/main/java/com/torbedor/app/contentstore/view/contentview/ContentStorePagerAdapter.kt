/*
 * Feeds the content store's ViewPager2, one page per channel. Each page is a RecyclerView whose
 * rows are flattened from the channel's sections. On first bind, sections load through the data
 * source in the given scope and are cached by channel key, so rebinding shows them at once. The
 * event block manager receives card taps and first sightings and supplies the cover loader. Pages
 * show only after submit.
 */
package com.torbedor.app.contentstore.view.contentview

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.contentstore.model.local.LocalSection
import com.torbedor.app.contentstore.model.local.LocalShortPlay
import com.torbedor.app.contentstore.view.block.EventBlockManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** One page per channel: the channel's sections, each a title over its play cards. */
internal class ContentStorePagerAdapter(
    private val manager: EventBlockManager,
    private val source: ISectionDataSource,
    private val scope: CoroutineScope,
) : RecyclerView.Adapter<ContentStorePagerAdapter.PageHolder>() {
    private var channels: List<LocalChannelItemModel> = emptyList()
    /**
     * Loaded sections by channel key; a failed load stores nothing, so it is retried the next time
     * the page binds.
     */
    private val loaded = HashMap<String, List<LocalSection>>()

    fun submit(list: List<LocalChannelItemModel>) {
        channels = list
        // Drops cache entries for channels no longer listed but keeps the rest, so a channel
        // resubmitted under the same key is not loaded again.
        loaded.keys.retainAll(list.map { it.key }.toSet())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = channels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val list = RecyclerView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(parent.context)
        }
        return PageHolder(list)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val channel = channels[position]
        // A recycled holder may still be loading another channel; cancelling keeps that result off
        // this page.
        holder.job?.cancel()
        val ready = loaded[channel.key]
        if (ready != null) {
            holder.show(ready)
            return
        }
        holder.showText("加载中…")
        holder.job = scope.launch {
            // runCatching also catches cancellation; ensureActive rethrows it, so a cancelled job
            // ends silently instead of showing the failure text.
            val sections = runCatching { source.loadSections(channel) }.also { ensureActive() }.getOrNull()
            if (sections == null) {
                holder.showText("加载失败")
            } else {
                // Cached before showing, so paging away and back reuses this result.
                loaded[channel.key] = sections
                holder.show(sections)
            }
        }
    }

    inner class PageHolder(val list: RecyclerView) : RecyclerView.ViewHolder(list) {
        var job: Job? = null

        fun showText(text: String) {
            list.adapter = RowAdapter(listOf(Row.Text(text)))
        }

        fun show(sections: List<LocalSection>) {
            // Flattens the sections: for example, sections titled "A" with 2 plays and "" with 1
            // play give Title, Play, Play, Play.
            val rows = ArrayList<Row>()
            sections.forEach { section ->
                if (section.title.isNotEmpty()) rows.add(Row.Title(section.title))
                section.shortPlayerList.forEach { rows.add(Row.Play(it)) }
            }
            // With no titles and no plays at all, the page shows a placeholder instead of staying
            // blank.
            if (rows.isEmpty()) rows.add(Row.Text("暂无内容"))
            list.adapter = RowAdapter(rows)
        }
    }

    sealed class Row {
        class Text(val text: String) : Row()
        class Title(val text: String) : Row()
        class Play(val play: LocalShortPlay) : Row()
    }

    private inner class RowAdapter(private val rows: List<Row>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Tracks plays already reported as seen, by object identity since LocalShortPlay does not
         * override equals. A page given a new RowAdapter reports its plays again.
         */
        private val exposed = HashSet<LocalShortPlay>()

        override fun getItemCount(): Int = rows.size

        /**
         * Type 1 is a play card; Text and Title share type 0, a TextView.
         */
        override fun getItemViewType(position: Int): Int = if (rows[position] is Row.Play) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val density = parent.resources.displayMetrics.density
            // 16 dp in pixels, for example 48 at density 3.0; the cards use the same padding.
            val pad = (16 * density).toInt()
            if (viewType == 0) {
                val text = TextView(parent.context).apply {
                    setPadding(pad, pad, pad, pad / 2)
                    textSize = 17f
                    typeface = Typeface.DEFAULT_BOLD
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                }
                return object : RecyclerView.ViewHolder(text) {}
            }
            return CardHolder(CardView(parent.context, density, pad))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Text and Title rows share a view type, so each sets its typeface on every bind to
            // undo what the other set.
            when (val row = rows[position]) {
                is Row.Text -> (holder.itemView as TextView).apply { text = row.text; typeface = Typeface.DEFAULT }
                is Row.Title -> (holder.itemView as TextView).apply { text = row.text; typeface = Typeface.DEFAULT_BOLD }
                is Row.Play -> {
                    val card = holder.itemView as CardView
                    card.bind(row.play)
                    // The listener is set again on each bind, so a recycled card opens the play it
                    // now shows.
                    card.setOnClickListener { manager.openShortPlayPage(row.play) }
                    // add returns false for a play already seen, so each play is reported once per
                    // row adapter, even when cards scroll back into view.
                    if (exposed.add(row.play)) manager.exposureShortPlay(row.play)
                }
            }
        }
    }

    private class CardHolder(view: View) : RecyclerView.ViewHolder(view)

    /** A play card: cover, name, introduction and episode count. */
    private inner class CardView(context: android.content.Context, density: Float, pad: Int) : LinearLayout(context) {
        val cover = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val name = TextView(context).apply { textSize = 15f; typeface = Typeface.DEFAULT_BOLD; maxLines = 1 }
        val intro = TextView(context).apply { textSize = 12f; maxLines = 2 }
        val count = TextView(context).apply { textSize = 12f }

        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad / 2, pad, pad / 2)
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            // The cover is fixed at 72 by 96 dp; the text column takes the remaining width through
            // zero width and weight 1.
            addView(cover, LayoutParams((72 * density).toInt(), (96 * density).toInt()))
            val column = LinearLayout(context).apply {
                orientation = VERTICAL
                setPadding(pad / 2, 0, 0, 0)
                addView(name)
                addView(intro)
                addView(count)
            }
            addView(column, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }

        /**
         * Texts are set on every bind; the cover loads only when the manager holds an
         * IContentImageLoader under KEY_IMAGE_LOADER, and is left untouched otherwise.
         */
        fun bind(play: LocalShortPlay) {
            name.text = play.shortPlayName
            intro.text = play.introduce
            // completeStatus 2 selects the fixed label; any other value shows currentCount, for
            // example 12 gives "更新至12集".
            val status = if (play.completeStatus == 2) "已完结" else "更新至${play.currentCount}集"
            // Missing parts drop out: a null playCount or no tags leave fewer parts, for example
            // "更新至12集 · 300 · A B" or just "更新至12集".
            count.text = listOfNotNull(status, play.playCount, play.tags.joinToString(" ") { it.name }.ifEmpty { null })
                .joinToString(" · ")
            (manager.getData(EventBlockManager.KEY_IMAGE_LOADER) as? IContentImageLoader)?.loadCover(cover, play.coverUrl)
        }
    }
}

/*
 * Shows the watch history as fixed-size cards built in code and reports card events to one
 * listener. setData drops null entries and redraws everything. onBindViewHolder fills cover, name,
 * episode reached and the offline overlay from the video's collection info, and raises a Show
 * event the first time a key is bound. Clicks look the item up by the holder's position at tap
 * time. The shown set lasts as long as the adapter and setData does not clear it, so a play
 * reported once is not reported again after a reload.
 */
package com.torbedor.eva.mine.ui.fragment.history.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.eva.mine.provider.OfflineMarks

/**
 * The mine page's horizontal watch history: cover, name and the episode reached per play. Each
 * card reports its first show and its taps through [onItemEventListener].
 */
class MineHistoryAdapter(private val context: Context) : RecyclerView.Adapter<MineHistoryAdapter.ViewHolder>() {

    /**
     * Both events carry the item and its adapter position at the moment the event is raised.
     */
    sealed class ItemEvent(val video: VideoModel, val position: Int) {
        class Click(video: VideoModel, position: Int) : ItemEvent(video, position)
        class Show(video: VideoModel, position: Int) : ItemEvent(video, position)
    }

    class ViewHolder(
        root: View,
        val cover: ImageView,
        val offline: TextView,
        val name: TextView,
        val progress: TextView,
    ) : RecyclerView.ViewHolder(root)

    var onItemEventListener: ((ItemEvent) -> Unit)? = null

    private val data = ArrayList<VideoModel>()
    /**
     * Keys already reported as shown: the play id, or the position as text when there is no play
     * id.
     */
    private val shown = HashSet<String>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: ArrayList<VideoModel?>) {
        data.clear()
        // Nulls are skipped, so positions count only the non-null entries.
        list.filterNotNullTo(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val density = context.resources.displayMetrics.density
        fun dp(v: Int) = (v * density + 0.5f).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(dp(90), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val coverBox = FrameLayout(context)
        val cover = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        coverBox.addView(cover, FrameLayout.LayoutParams(dp(90), dp(120)))
        val offline = TextView(context).apply {
            text = "已下架"
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setBackgroundColor(0x99000000.toInt())
            gravity = android.view.Gravity.CENTER
        }
        // The overlay has the cover's size, so when visible it covers the whole image.
        coverBox.addView(offline, FrameLayout.LayoutParams(dp(90), dp(120)))
        root.addView(coverBox)
        val name = TextView(context).apply {
            setTextColor(Color.parseColor("#222222"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            maxLines = 1
        }
        root.addView(name)
        val progress = TextView(context).apply {
            setTextColor(Color.parseColor("#999999"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            maxLines = 1
        }
        root.addView(progress)
        return ViewHolder(root, cover, offline, name, progress)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val video = data[position]
        val info = video.collectionInfo
        holder.name.text = info?.playName
        // A missing episode number shows as episode 1.
        holder.progress.text = "看至第${info?.order ?: 1}集"
        // OfflineMarks reads storage only when its cache is empty; after that each bind uses the
        // cached set.
        holder.offline.visibility = if (OfflineMarks.isOffline(info?.playId)) View.VISIBLE else View.GONE
        // Clearing any earlier Glide request on this recycled view keeps a late load for another
        // play from landing on this card; the plain placeholder then shows until the new cover
        // loads, or stays when there is no cover.
        runCatching { Glide.with(context).clear(holder.cover) }
        holder.cover.setImageDrawable(ColorDrawable(Color.parseColor("#EEEEEE")))
        if (!info?.cover.isNullOrEmpty()) {
            runCatching { Glide.with(context).load(info?.cover).into(holder.cover) }
        }
        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind, so an item moved
            // since binding still reports the right video; a position outside the list, such as -1
            // for a removed view, is ignored.
            val pos = holder.bindingAdapterPosition
            if (pos in data.indices) onItemEventListener?.invoke(ItemEvent.Click(data[pos], pos))
        }
        // A video without a play id at position 3 gets the key "3".
        val key = info?.playId ?: position.toString()
        if (shown.add(key)) onItemEventListener?.invoke(ItemEvent.Show(video, position))
    }

    override fun getItemCount(): Int = data.size
}

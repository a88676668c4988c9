/*
 * Builds benefit cards in code and binds a list of display items to them for a horizontal
 * RecyclerView. setItems replaces the whole list and redraws it, onCreateViewHolder builds a
 * fixed-width vertical card of icon, one-line title and two-line description, and onBindViewHolder
 * copies one item into that card. BenefitViewItemDecoration adds the gaps between cards.
 */
package com.torbedor.eva.mine.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The horizontal list of VIP benefits in detail style: icon, title and description per card. */
class MineVipBenefitsDetailAdapter : RecyclerView.Adapter<MineVipBenefitsDetailAdapter.ViewHolder>() {

    class BenefitDisplayItem(val icon: Drawable, val title: String?, val content: String?)

    class ViewHolder(
        root: View,
        val icon: ImageView,
        val title: TextView,
        val content: TextView,
    ) : RecyclerView.ViewHolder(root)

    /** Space between the cards. */
    class BenefitViewItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // 8 dp converted to pixels and rounded: at density 2.75 this is 8 * 2.75 + 0.5 = 22.5,
            // so 22 px.
            val space = (8 * view.resources.displayMetrics.density + 0.5f).toInt()
            // Only the first card gets a left gap, so the row starts with one gap, each pair of
            // cards is one right offset apart, and the row ends with the same gap.
            outRect.left = if (parent.getChildAdapterPosition(view) == 0) space else 0
            outRect.right = space
        }
    }

    private val items = ArrayList<BenefitDisplayItem>()

    /**
     * The whole list is replaced each time, so item-level change notifications are not worked out.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<BenefitDisplayItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val ctx = parent.context
        val density = ctx.resources.displayMetrics.density
        // Rounds dp to the nearest pixel, e.g. dp(84) at density 3 is 252 px.
        fun dp(v: Int) = (v * density + 0.5f).toInt()
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dp(6), dp(8), dp(6), dp(8))
            // Every card has the same fixed width; its height follows the text.
            layoutParams = RecyclerView.LayoutParams(dp(84), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val icon = ImageView(ctx)
        root.addView(icon, LinearLayout.LayoutParams(dp(28), dp(28)))
        val title = TextView(ctx).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(Color.parseColor("#5C3A17"))
            gravity = Gravity.CENTER
            maxLines = 1
        }
        root.addView(title)
        val content = TextView(ctx).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTextColor(Color.parseColor("#A07A52"))
            gravity = Gravity.CENTER
            maxLines = 2
        }
        root.addView(content)
        return ViewHolder(root, icon, title, content)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageDrawable(item.icon)
        holder.title.text = item.title
        // A null title or content shows as empty text.
        holder.content.text = item.content
    }

    override fun getItemCount(): Int = items.size
}

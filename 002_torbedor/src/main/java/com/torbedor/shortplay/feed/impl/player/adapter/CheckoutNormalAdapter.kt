/*
 * Builds each grid cell in code as a vertical LinearLayout with a name and a price TextView. Each
 * cell is coloured by whether its position equals selectPosition. The selection lives only in this
 * adapter. A tap moves it, redraws the old and new cells, and reports the tier to
 * CheckoutNormalViewModel.selectItem with isClick true. The report made at construction passes
 * isClick false.
 */
package com.torbedor.shortplay.feed.impl.player.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.impl.player.bean.isDefault
import com.torbedor.shortplay.feed.impl.player.bean.toName
import com.torbedor.shortplay.feed.impl.player.bean.toReChargeAmount
import com.torbedor.shortplay.feed.impl.player.ui.vm.CheckoutNormalViewModel
import com.torbedor.utils.extension.getDp

/**
 * The recharge cashier's two-column tier grid: each cell names the tier and its price in yuan. The default tier
 * (else the first) starts selected; a tap selects a tier and tells [vm] it was clicked.
 */
class CheckoutNormalAdapter(
    private val list: List<FeedModeItemBean>,
    private val vm: CheckoutNormalViewModel,
) : RecyclerView.Adapter<CheckoutNormalAdapter.NormalViewHolder>() {

    /**
     * indexOfFirst gives -1 when no tier is default, and coerceAtLeast turns that into 0. For
     * example, no default gives 0, and a default at index 2 gives 2. With an empty list the value
     * stays 0, and init's getOrNull then reports nothing.
     */
    private var selectPosition = list.indexOfFirst { it.isDefault() }.coerceAtLeast(0)

    init {
        list.getOrNull(selectPosition)?.let { vm.selectItem(it, false, selectPosition) }
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NormalViewHolder {
        val cell = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            minimumHeight = 72.getDp().toInt()
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val name = TextView(parent.context).apply { textSize = 16f; setTextColor(Color.parseColor("#222222")) }
        val price = TextView(parent.context).apply { textSize = 12f; setTextColor(Color.parseColor("#999999")) }
        cell.addView(name)
        cell.addView(price)
        return NormalViewHolder(cell, name, price)
    }

    override fun onBindViewHolder(holder: NormalViewHolder, position: Int) {
        val item = list[position]
        // A tier with gears shows its amount followed by 映币, so an amount of 100 gives "100映币". A
        // tier without gears falls back to toName().
        holder.name.text = item.gears?.let { "${it.amount}映币" } ?: item.toName()
        holder.price.text = "¥${item.toReChargeAmount()}"
        val selected = position == selectPosition
        holder.itemView.isSelected = selected
        holder.itemView.background = GradientDrawable().apply {
            cornerRadius = 8.getDp()
            setColor(Color.parseColor(if (selected) "#FFF1EF" else "#F6F6F6"))
            setStroke(1.getDp().toInt(), Color.parseColor(if (selected) "#F64637" else "#F6F6F6"))
        }
        holder.itemView.setOnClickListener {
            // The position is read at click time because the position at bind time may since have
            // shifted. NO_POSITION means the holder is being removed or the data is being updated,
            // so the tap is dropped.
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val old = selectPosition
            selectPosition = pos
            // Both rows are redrawn so the old cell loses the red stroke and the new one gains it.
            // Tapping the already selected cell notifies that same row twice.
            notifyItemChanged(old)
            notifyItemChanged(pos)
            vm.selectItem(list[pos], true, pos)
        }
    }

    class NormalViewHolder(view: LinearLayout, val name: TextView, val price: TextView) : RecyclerView.ViewHolder(view)
}

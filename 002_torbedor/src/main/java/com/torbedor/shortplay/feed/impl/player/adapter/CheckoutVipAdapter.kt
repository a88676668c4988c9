/*
 * Inflates item_checkout_vip for each tier and fills the name, price, base price and card unit
 * from the tier's amount, marking the row at selectPosition. A tier whose tierId matches the one
 * kept in CheckOutKVStorage shows the limited-time offer. That tier also runs a VipCountdownTimer
 * over the remaining milliseconds stored there. Each holder keeps at most one timer, cancelled on
 * every bind and on recycling. A tap calls onCheckboxKeyListener before vm.selectItem.
 */
package com.torbedor.shortplay.feed.impl.player.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.api.bean.tierId
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.isDefault
import com.torbedor.shortplay.feed.impl.player.bean.toCardUnit
import com.torbedor.shortplay.feed.impl.player.data.CheckOutKVStorage
import com.torbedor.shortplay.feed.impl.player.ui.vm.CheckoutNormalViewModel

/**
 * The VIP cashier's horizontal tier list. The default tier (else the first) starts selected; a tap selects a tier
 * and tells [vm] it was clicked. The tier kept in CheckOutKVStorage shows its discount countdown.
 */
class CheckoutVipAdapter(
    private val list: List<FeedModeItemBean>,
    private val vm: CheckoutNormalViewModel,
    private val onCheckboxKeyListener: (Int) -> Unit,
) : RecyclerView.Adapter<CheckoutVipAdapter.VipViewHolder>() {

    /**
     * Falls back to 0 when no tier is default. For an empty list, init then reports nothing.
     */
    private var selectPosition = list.indexOfFirst { it.isDefault() }.coerceAtLeast(0)

    init {
        list.getOrNull(selectPosition)?.let { vm.selectItem(it, false, selectPosition) }
    }

    /**
     * Only stores the index. It neither notifies the adapter nor tells vm, so rows show the change
     * only when they are next bound.
     */
    fun setSelectPosition(position: Int) {
        selectPosition = position
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipViewHolder =
        VipViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_vip, parent, false))

    override fun onBindViewHolder(holder: VipViewHolder, position: Int) {
        val item = list[position]
        val amount = item.amount
        holder.tvName?.text = amount?.name.orEmpty()
        holder.tvPrice?.text = amount?.price.orEmpty()
        holder.tvBasePrice?.text = amount?.base_price.orEmpty()
        holder.tvBottom?.text = amount?.toCardUnit().orEmpty()
        holder.vSelected?.visibility = if (position == selectPosition) View.VISIBLE else View.GONE
        holder.itemView.isSelected = position == selectPosition
        // Holders are reused, so without this cancel a timer started for the row this holder
        // showed before would keep running.
        holder.timer?.cancel()
        val left = CheckOutKVStorage.getPlayerCheckoutDiscountCountdownRemainingTimeMillis()
        // The offer shows only while time remains and only on the stored tier. For example, 30000
        // ms left and a matching tier id start a timer from 30000. With 0 ms left, the offer is
        // hidden on every row.
        if (left > 0 && CheckOutKVStorage.getPlayerCheckoutDiscountLastTierId() == item.tierId()) {
            holder.tvItemCheckoutVipLimitedTimeOffer?.visibility = View.VISIBLE
            holder.timer = VipCountdownTimer(left, holder).also { it.start() }
        } else {
            holder.tvItemCheckoutVipLimitedTimeOffer?.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val old = selectPosition
            selectPosition = pos
            notifyItemChanged(old)
            notifyItemChanged(pos)
            onCheckboxKeyListener(pos)
            vm.selectItem(list[pos], true, pos)
        }
    }

    /**
     * Stops the countdown when the holder leaves the screen, so the timer does not outlive the row
     * it was started for.
     */
    override fun onViewRecycled(holder: VipViewHolder) {
        holder.timer?.cancel()
    }

    /**
     * Every view is looked up as nullable. A layout lacking one of these ids leaves that field
     * null, and binding skips it through the safe calls instead of failing.
     */
    class VipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView? = view.findViewById(R.id.tv_item_checkout_vip_extra)
        val tvPrice: TextView? = view.findViewById(R.id.tv_item_checkout_vip_price)
        val tvBasePrice: TextView? = view.findViewById(R.id.tv_item_checkout_vip_base_price)
        val tvBottom: TextView? = view.findViewById(R.id.tv_item_checkout_vip_bottom)
        val vSelected: View? = view.findViewById(R.id.v_item_checkout_vip_selected)
        val tvItemCheckoutVipLimitedTimeOffer: TextView? = view.findViewById(R.id.tv_item_checkout_vip_limited_time_offer)
        private val lottie: LottieAnimationView? = view.findViewById(R.id.lottie_checkout_vip_red_envelope_rain)
        var timer: VipCountdownTimer? = null

        /** Ends the discount: the countdown text and the red-envelope rain go. */
        fun hideCountdownAndRedEnvelope() {
            tvItemCheckoutVipLimitedTimeOffer?.visibility = View.GONE
            lottie?.cancelAnimation()
            lottie?.visibility = View.GONE
        }
    }
}

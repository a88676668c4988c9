/*
 * Shows a full-page text view for an episode with no loaded content, leaving its text and look
 * entirely to the initView callback.
 */
package com.torbedor.shortplay.feed.impl.player.itemdelegate

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData

/** The page of an episode not loaded yet; [initView] shows its state on the page's view. */
class ShortPlayPlaceDelegate(
    private val initView: (View, EpisodesItemPlaceholderData) -> Unit,
) : ItemViewDelegate<EpisodesItemPlaceholderData, ShortPlayPlaceDelegate.Holder>() {
    /**
     * The holder's view is a frame made here with no parent, so it sets its own full-size layout
     * params to fill the pager page.
     */
    class Holder(val text: TextView) : androidx.recyclerview.widget.RecyclerView.ViewHolder(FrameLayout(text.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    })

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder = Holder(TextView(context))

    override fun onBindViewHolder(holder: Holder, item: EpisodesItemPlaceholderData) {
        // Holders are reused, so initView must set every property it relies on at each bind.
        initView(holder.text, item)
    }
}

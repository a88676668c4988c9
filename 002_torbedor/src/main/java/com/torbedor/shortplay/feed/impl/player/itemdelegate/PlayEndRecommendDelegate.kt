/*
 * Builds the end-of-play page by hand on each bind: a header line and one tappable name per
 * recommended play. A tap tracks the click through the fragment, opens the chosen play and
 * finishes the current activity.
 */
package com.torbedor.shortplay.feed.impl.player.itemdelegate

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.VodItemHolder
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndClickEvent
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment

/** The last page of the episode pager: the play recommended after this one; a tap opens it. */
class PlayEndRecommendDelegate(
    private val fragment: EpisodesDetailsFeedFragment,
    private val blockManager: BlockManager?,
) : ItemViewDelegate<PlayEndRecommendBean, VodItemHolder>() {
    /**
     * The lambda answers whether the page may auto-play, and this page never does.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): VodItemHolder =
        VodItemHolder(context, fragment, blockManager) { false }

    override fun onBindViewHolder(holder: VodItemHolder, item: PlayEndRecommendBean) {
        holder.bind(item)
        val page = holder.itemView as ViewGroup
        // Clears whatever a previous bind left, since the holder's view may be recycled from
        // another page.
        page.removeAllViews()
        val list = LinearLayout(page.context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
        list.addView(TextView(page.context).apply { text = "本剧已播完，为你推荐"; setTextColor(Color.WHITE) })
        item.list.orEmpty().forEach { bean ->
            list.addView(TextView(page.context).apply {
                text = bean.name
                textSize = 18f
                setTextColor(Color.WHITE)
                setPadding(0, 24, 0, 24)
                // Tracking comes before the id check, so a bean without an id is still tracked but
                // opens nothing and keeps the page.
                setOnClickListener {
                    fragment.trackClickPlayEndItem(PlayEndClickEvent(bean))
                    val playId = bean.id?.toString() ?: return@setOnClickListener
                    IPlayerProvider.insOrNull()?.goEpisodesPlay(1, playId)
                    // The current activity is finished only after the new play has been requested.
                    fragment.activity?.finish()
                }
            })
        }
        page.addView(list)
    }
}

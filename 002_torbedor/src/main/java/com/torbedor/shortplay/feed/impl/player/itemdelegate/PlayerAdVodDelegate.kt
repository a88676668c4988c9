/*
 * Places the ad item's own view into the pager page, moving it between pages as holders are
 * reused.
 */
package com.torbedor.shortplay.feed.impl.player.itemdelegate

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.VodItemHolder
import com.torbedor.shortplay.feed.impl.player.bean.ADVodItem

/** An in-feed ad page: the ad's view fills the page; it never plays a video itself. */
class PlayerAdVodDelegate(
    private val fragment: Fragment?,
    private val blockManager: BlockManager?,
) : ItemViewDelegate<ADVodItem, VodItemHolder>() {
    /**
     * An ad page never auto-plays.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): VodItemHolder =
        VodItemHolder(context, fragment, blockManager) { false }

    override fun onBindViewHolder(holder: VodItemHolder, item: ADVodItem) {
        holder.bind(item)
        val page = holder.itemView as ViewGroup
        // If the ad's view is already in this page there is nothing to do, so rebinding the same
        // ad keeps its view as it is.
        if (item.adView.parent === page) return
        (item.adView.parent as? ViewGroup)?.removeView(item.adView)
        page.removeAllViews()
        page.addView(item.adView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}

package com.torbedor.shortplay.feed.impl.player.itemdelegate

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.VodItemHolder
import com.torbedor.base.bean.ExternalVideoModel

/**
 * A page of the episode pager for an [ExternalVideoModel]: its blocks (from [createBlocks]) share the page's
 * child manager, under [blockManager]; [canAutoPlay] says whether the page may start playing when selected.
 */
abstract class EpisodePageDelegate(
    private val fragment: Fragment?,
    private val blockManager: BlockManager?,
    private val canAutoPlay: () -> Boolean,
) : ItemViewDelegate<ExternalVideoModel, VodItemHolder>() {

    abstract fun createBlocks(context: Context): List<Block>

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): VodItemHolder {
        var holder: VodItemHolder? = null
        return VodItemHolder(context, fragment, blockManager) {
            canAutoPlay() || (holder?.item as? ExternalVideoModel)?.let { playsOnItsOwn(it) } == true
        }.apply {
            holder = this
            createBlocks(context).forEach { childManager.addBlock(it) }
        }
    }

    /** Whether the page plays [item] when selected even where the page is not otherwise played. */
    open fun playsOnItsOwn(item: ExternalVideoModel): Boolean = false

    override fun onBindViewHolder(holder: VodItemHolder, item: ExternalVideoModel) {
        holder.bind(item)
    }
}

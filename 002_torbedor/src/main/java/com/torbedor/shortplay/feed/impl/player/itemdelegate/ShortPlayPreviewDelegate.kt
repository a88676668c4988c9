package com.torbedor.shortplay.feed.impl.player.itemdelegate

import android.content.Context
import androidx.fragment.app.Fragment
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager

/** A locked episode's page: no video; the episode is there for the unlock blocks. */
class ShortPlayPreviewDelegate(
    fragment: Fragment?,
    blockManager: BlockManager?,
    canAutoPlay: () -> Boolean,
) : EpisodePageDelegate(fragment, blockManager, canAutoPlay) {
    override fun createBlocks(context: Context): List<Block> = emptyList()
}

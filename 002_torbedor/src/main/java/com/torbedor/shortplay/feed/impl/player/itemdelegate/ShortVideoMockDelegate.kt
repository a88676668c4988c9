package com.torbedor.shortplay.feed.impl.player.itemdelegate

import android.content.Context
import androidx.fragment.app.Fragment
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager

/** A stand-in page for an episode with nothing to show yet. */
class ShortVideoMockDelegate(
    fragment: Fragment?,
    blockManager: BlockManager?,
    canAutoPlay: () -> Boolean,
) : EpisodePageDelegate(fragment, blockManager, canAutoPlay) {
    override fun createBlocks(context: Context): List<Block> = emptyList()
}

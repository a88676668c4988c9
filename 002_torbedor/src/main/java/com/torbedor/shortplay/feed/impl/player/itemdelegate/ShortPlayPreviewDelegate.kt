package com.torbedor.shortplay.feed.impl.player.itemdelegate

import android.content.Context
import androidx.fragment.app.Fragment
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.shortplay.feed.impl.player.block.PlayUnlockBlock
import com.torbedor.shortplay.feed.impl.player.block.TryWatchBlock
import com.torbedor.shortplay.feed.impl.player.block.VideoInfoClickBlock

/** A locked episode's page: no video; the unlock and try-watch blocks over it, their clicks handled by the info-click block. */
class ShortPlayPreviewDelegate(
    fragment: Fragment?,
    blockManager: BlockManager?,
    canAutoPlay: () -> Boolean,
) : EpisodePageDelegate(fragment, blockManager, canAutoPlay) {
    override fun createBlocks(context: Context): List<Block> = listOf(VideoInfoClickBlock(), PlayUnlockBlock(), TryWatchBlock())
}

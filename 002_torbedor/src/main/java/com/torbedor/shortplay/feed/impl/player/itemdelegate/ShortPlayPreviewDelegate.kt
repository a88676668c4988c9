/*
 * Builds a locked episode's page with fewer blocks than a full episode page: a video view plus the
 * info-click, unlock and try-watch blocks. Besides the shared auto-play rule, a page whose item
 * can be tried plays on its own when selected.
 */
package com.torbedor.shortplay.feed.impl.player.itemdelegate

import android.content.Context
import androidx.fragment.app.Fragment
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.shortplay.feed.impl.player.block.PlayUnlockBlock
import com.torbedor.shortplay.feed.impl.player.block.TryWatchBlock
import com.torbedor.shortplay.feed.impl.player.block.VideoViewBlock
import com.torbedor.shortplay.feed.impl.player.utils.canTryListenOrWatch
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.vod.scene.data.model.toMediaSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.VodItemHolder
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.block.VideoInfoClickBlock

/** A locked episode's page: its trial's video where it has one; the unlock and try-watch blocks over it, their clicks handled by the info-click block. */
class ShortPlayPreviewDelegate(
    fragment: Fragment?,
    blockManager: BlockManager?,
    canAutoPlay: () -> Boolean,
) : EpisodePageDelegate(fragment, blockManager, canAutoPlay) {
    /**
     * Each holder gets its own VideoView, which bind looks up again by its class in the page's
     * data.
     */
    override fun createBlocks(context: Context): List<Block> =
        listOf(VideoViewBlock(VideoView(context)), VideoInfoClickBlock(), PlayUnlockBlock(), TryWatchBlock())

    /** A trial episode plays its trial. */
    override fun playsOnItsOwn(item: ExternalVideoModel): Boolean = canTryListenOrWatch(item)

    override fun onBindViewHolder(holder: VodItemHolder, item: ExternalVideoModel) {
        super.onBindViewHolder(holder, item)
        // A locked item still gets a media source here; whether it plays is left to the auto-play
        // rule.
        val videoView = holder.childManager.getData(VideoView::class.java) ?: return
        // Skipped when the view's source already carries this very item.
        if (videoView.dataSource?.getExtra("extra_video_model") !== item) videoView.bindDataSource(item.toMediaSource(false))
    }
}

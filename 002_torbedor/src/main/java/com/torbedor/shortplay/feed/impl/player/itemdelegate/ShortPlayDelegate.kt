/*
 * Builds a full episode page on the shared page delegate: the blocks below are added to each new
 * holder, and each bind points the page's video view at the bound episode. The binding check keeps
 * a page that already shows this episode from getting a fresh media source.
 */
package com.torbedor.shortplay.feed.impl.player.itemdelegate

import android.content.Context
import androidx.fragment.app.Fragment
import com.bytedance.playerkit.player.playback.VideoView
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.data.model.toMediaSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.VodItemHolder
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.HandleInterceptorBlock
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.block.PlayCollectBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayEpisodesSetLBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayImmerseLBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayNameBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayShareBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayUnlockBlock
import com.torbedor.shortplay.feed.impl.player.block.TryWatchBlock
import com.torbedor.shortplay.feed.impl.player.block.VideoInfoClickBlock
import com.torbedor.shortplay.feed.impl.player.block.VideoViewBlock

/** An episode's page: its video view, bound to the episode's media, and the info, unlock, try-watch, episodes-bar, collect, name and share blocks over it. */
class ShortPlayDelegate(
    fragment: Fragment?,
    blockManager: BlockManager?,
    canAutoPlay: () -> Boolean,
) : EpisodePageDelegate(fragment, blockManager, canAutoPlay) {

    /**
     * A new VideoView is made per holder, so each page plays through its own view.
     */
    override fun createBlocks(context: Context): List<Block> = listOf(
        HandleInterceptorBlock(), VideoViewBlock(VideoView(context)), VideoInfoClickBlock(), PlayUnlockBlock(), TryWatchBlock(),
        PlayEpisodesSetLBlock(), PlayCollectBlock(), PlayImmerseLBlock(), PlayNameBlock(), PlayShareBlock()
    )

    override fun onBindViewHolder(holder: VodItemHolder, item: ExternalVideoModel) {
        // The holder's bind runs first, so the blocks see the new item before the media source
        // changes.
        super.onBindViewHolder(holder, item)
        // Without a VideoView in the page's data, no media is bound.
        val videoView = holder.childManager.getData(VideoView::class.java) ?: return
        // The check is by identity, so an equal but different model object still gets a new
        // source.
        if (videoView.dataSource?.getExtra("extra_video_model") !== item) videoView.bindDataSource(item.toMediaSource(false))
    }
}

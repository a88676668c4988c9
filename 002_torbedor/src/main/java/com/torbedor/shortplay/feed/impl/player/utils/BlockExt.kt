package com.torbedor.shortplay.feed.impl.player.utils

import androidx.lifecycle.ViewModelProvider
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.view.block.Block
import com.torbedor.base.FragmentBase
import com.torbedor.shortplay.feed.impl.viewmodel.FeedPlayerViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.PlayerViewModel
import com.torbedor.app.view.block.BlockManager

/** The tracking handle of the page this block is on. */
fun Block.getTrackView(): IViewTrack? = (getFragment() as? FragmentBase)?.mViewTrack

/** The player state shared by the pages of this block's activity. */
fun Block.getFeedPlayerViewModel(): FeedPlayerViewModel? =
    getFragment()?.activity?.let { ViewModelProvider(it).get(FeedPlayerViewModel::class.java) }

/** The server actions (collect, like, follow, share, play URL) of the page this block is on. */
fun Block.getPlayerViewModel(): PlayerViewModel? = getMBlockManager()?.getPlayerViewModel()

/** The server actions of the page these blocks are on. */
fun BlockManager.getPlayerViewModel(): PlayerViewModel? =
    fragment?.let { ViewModelProvider(it).get(PlayerViewModel::class.java) }

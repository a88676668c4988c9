package com.torbedor.shortplay.feed.impl.player.utils

import com.torbedor.app.view.block.Block
import com.torbedor.shortplay.feed.impl.player.ui.fragment.BaseFeedFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment
import com.torbedor.shortplay.feed.impl.viewmodel.AbsFeedViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel

/** The list view model of the feed page this block is on. */
fun Block.getFeedViewModel(): AbsFeedViewModel? = (getFragment() as? BaseFeedFragment<*>)?.viewModel

/** The episode list's view model, when this block is on the episode player. */
fun Block.getEpisodesDetailsFeedViewModel(): EpisodesDetailsFeedViewModel? =
    (getFragment() as? EpisodesDetailsFeedFragment)?.viewModel

/** Whether this block is on the episode player (not the recommendation feed). */
fun Block.isEpisodesDetails(): Boolean = getFragment() is EpisodesDetailsFeedFragment

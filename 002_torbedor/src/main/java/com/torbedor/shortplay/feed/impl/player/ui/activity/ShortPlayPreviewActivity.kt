package com.torbedor.shortplay.feed.impl.player.ui.activity

/** The preview play of one play: the episode player page over the extras goShortPlayerPreviewPlay puts. */
class ShortPlayPreviewActivity : EpisodesSetPlayActivity()

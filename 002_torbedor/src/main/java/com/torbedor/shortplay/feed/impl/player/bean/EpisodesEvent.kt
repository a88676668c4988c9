package com.torbedor.shortplay.feed.impl.player.bean

/** What the episode list's view model tells its page (unlocks, jumps, refreshes, dialogs). */
interface EpisodesEvent

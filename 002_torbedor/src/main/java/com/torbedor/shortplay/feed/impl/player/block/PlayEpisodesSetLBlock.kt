package com.torbedor.shortplay.feed.impl.player.block

import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block

/** Keeps where the page's episode is playing ([currentProgress], ms), from the player's progress events. */
class PlayEpisodesSetLBlock : Block() {
    var currentProgress: Long = 0L
        private set

    override fun onViewCreated() {
        putData(this)
        getObservable("play_back_event", Event::class.java).subscribe { event ->
            if (event.code() == 3012 || event.code() == 2005) event.owner(Player::class.java)?.let { currentProgress = it.currentPosition }
        }
    }
}

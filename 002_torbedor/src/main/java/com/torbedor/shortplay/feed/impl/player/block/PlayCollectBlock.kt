package com.torbedor.shortplay.feed.impl.player.block

import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ClickEvent

/** The page's collect action: a tap goes through the page's click handling; the shown state is "collect_state". */
class PlayCollectBlock : Block() {
    override fun onViewCreated() {
        putData(this)
    }

    /** A tap on collect. */
    fun onClick() {
        putData(ClickEvent.KEY, ClickEvent("collect"))
    }

    /** Shows the play as collected ([collected]) or not, after the collect was made elsewhere. */
    fun actionCollectClick(collected: Boolean) {
        putData("collect_state", collected)
    }
}

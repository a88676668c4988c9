package com.torbedor.shortplay.feed.impl.player.block

import com.torbedor.app.view.block.Block

/** Follows the page's immersive mode ("immerse_state_change"), which other parts of the player read through [isImmerseState]. */
class PlayImmerseLBlock : Block() {
    override fun onViewCreated() {
        getObservable("immerse_state_change", Boolean::class.java).subscribe { immerse = it }
    }

    companion object {
        @Volatile
        private var immerse = false

        /** Whether the player shows the video alone (overlays hidden). */
        @JvmStatic
        fun isImmerseState(): Boolean = immerse
    }
}

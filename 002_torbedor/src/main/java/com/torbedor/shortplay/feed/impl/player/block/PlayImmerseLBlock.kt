package com.torbedor.shortplay.feed.impl.player.block

/** The player's immersive (clean-screen) state: while on, floats over the player stay hidden. */
object PlayImmerseLBlock {
    @Volatile
    private var immerse = false

    @JvmStatic
    fun isImmerseState(): Boolean = immerse

    @JvmStatic
    fun setImmerseState(on: Boolean) {
        immerse = on
    }
}

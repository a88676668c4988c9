package com.torbedor.shortplay.feed.impl.player.bean

/** A play as the report sheet names it: its id, the modules it was recommended from and its tracking id. */
class ShortPlayData(
    val short_play_id: String? = null,
    val modules: List<Module>? = null,
    val technical: Technical? = null,
) {
    class Module(val source: String? = null, val sourceType: String? = null)

    class Technical(val trackId: String? = null)
}

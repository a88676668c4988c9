package com.torbedor.shortplay.feed.impl.player.block

import com.torbedor.app.view.block.Block

/** Page-level block: keeps "is_manual_pause" (a pause the user made) off while the page is resumed again. */
class VestSceneStatusControlBlock : Block() {
    override fun onResume() {
        if (getData<Boolean>("is_manual_pause") == null) putData("is_manual_pause", false)
    }
}

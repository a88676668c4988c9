package com.torbedor.shortplay.feed.impl.player.block

import com.torbedor.app.view.block.Block
import com.torbedor.shortplay.feed.impl.player.ui.fragment.BaseFeedFragment

/** Page-level block: tells the page's blocks which page they are on ("page_type", "page_name", "from_scene"). */
class ConfigBlock(private val fragment: BaseFeedFragment<*>) : Block() {
    override fun onViewCreated() {
        putData("page_type", fragment.pageType)
        putData("page_name", fragment.pageName)
        putData("from_scene", fragment.getFromScene())
    }
}

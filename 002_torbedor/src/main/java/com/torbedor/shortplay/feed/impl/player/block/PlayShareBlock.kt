package com.torbedor.shortplay.feed.impl.player.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torbedor.app.view.block.Block
import com.torbedor.shortplay.feed.impl.R

/** The page's share entry: a tap posts "event_share_click", which the page's info-click block shares the play on. */
class PlayShareBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View =
        LayoutInflater.from(parent!!.context).inflate(R.layout.layout_play_share, parent, false).apply {
            setOnClickListener { putData("on_click", "event_share_click") }
        }
}

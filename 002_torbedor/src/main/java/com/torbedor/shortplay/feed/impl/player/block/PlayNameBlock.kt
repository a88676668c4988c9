/*
 * Shows the play's name on each bound page and turns a tap on it into a "name" click event.
 */
package com.torbedor.shortplay.feed.impl.player.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ClickEvent
import com.torbedor.shortplay.feed.impl.R

/** The play's name on its page: a tap goes through the page's click handling ("name"). */
class PlayNameBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View =
        LayoutInflater.from(parent!!.context).inflate(R.layout.layout_play_name, parent, false).apply {
            setOnClickListener { putData(ClickEvent.KEY, ClickEvent("name")) }
        }

    override fun onViewCreated() {
        // Refreshes on every view-holder bind, because the holder is reused for other episodes. An
        // item without collection info leaves the text empty.
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            (view as? TextView)?.text = getData(VideoModel::class.java)?.collectionInfo?.playName
        }
    }
}

/*
 * Shows the page's episode count in the episodes bar and turns a tap into an "episodes_set" click
 * event for the page's click handling. It also records the playing position from the page's
 * "play_back_event" stream, and puts the block itself into the page's data, so other code can read
 * currentProgress from it.
 */
package com.torbedor.shortplay.feed.impl.player.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ClickEvent
import com.torbedor.shortplay.feed.impl.R

/**
 * The page's episodes bar ("共N集"): a tap goes through the page's click handling ("episodes_set"). Keeps where
 * the page's episode is playing ([currentProgress], ms), from the player's progress events.
 */
class PlayEpisodesSetLBlock : Block() {
    /**
     * Only the event subscription below writes it. It stays 0 until a matching event arrives.
     */
    var currentProgress: Long = 0L
        private set

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View =
        LayoutInflater.from(parent!!.context).inflate(R.layout.layout_play_episodes_set, parent, false).apply {
            setOnClickListener { putData(ClickEvent.KEY, ClickEvent("episodes_set")) }
        }

    override fun onViewCreated() {
        putData(this)
        // Only two event codes update the position; any other event leaves the last value in
        // place.
        getObservable("play_back_event", Event::class.java).subscribe { event ->
            if (event.code() == 3012 || event.code() == 2005) event.owner(Player::class.java)?.let { currentProgress = it.currentPosition }
        }
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            val count = getData(VideoModel::class.java)?.collectionInfo?.currentCount
            (view as? TextView)?.let { it.text = String.format(it.context.getString(R.string.episodes_set_text), count) }
        }
    }
}

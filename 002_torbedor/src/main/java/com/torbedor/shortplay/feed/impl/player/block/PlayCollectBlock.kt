package com.torbedor.shortplay.feed.impl.player.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.data.model.Collect
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.data.model.isCollected
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ClickEvent
import com.torbedor.shortplay.feed.impl.R

/**
 * The page's collect action: a tap goes through the page's click handling ("collect"); the view shows the
 * play's collect state, which a collect made elsewhere ("collect_state") or the server's answer to a tap changes.
 */
class PlayCollectBlock : Block() {
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View =
        LayoutInflater.from(parent!!.context).inflate(R.layout.layout_play_collect, parent, false).apply {
            setOnClickListener { onClick() }
        }

    override fun onViewCreated() {
        putData(this)
        getObservable("view_holder_bind", Boolean::class.java).subscribe { showState() }
        getObservable("collect_state", Boolean::class.java).subscribe { setCollected(it) }
        getObservable("collect_result", Boolean::class.java).subscribe { if (it) setCollected(true) }
        getObservable("cancel_collect_result", Boolean::class.java).subscribe { if (it) setCollected(false) }
    }

    /** A tap on collect. */
    fun onClick() {
        putData(ClickEvent.KEY, ClickEvent("collect"))
    }

    /** Shows the play as collected ([collected]) or not, after the collect was made elsewhere. */
    fun actionCollectClick(collected: Boolean) {
        putData("collect_state", collected)
    }

    /** The page's video takes the state, so the next tap collects or uncollects by it. */
    private fun setCollected(collected: Boolean) {
        getData(VideoModel::class.java)?.collect = Collect().apply { status = collected }
        showState()
    }

    private fun showState() {
        val collected = getData(VideoModel::class.java)?.isCollected() == true
        (view as? TextView)?.setText(if (collected) R.string.play_collected else R.string.play_collect)
    }
}

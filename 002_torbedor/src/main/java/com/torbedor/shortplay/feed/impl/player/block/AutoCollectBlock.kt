package com.torbedor.shortplay.feed.impl.player.block

import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment

/**
 * Carries an auto-collect request of [sceneView]'s page: a true put under [KEY] collects the
 * current play through the episode page's autoCollect.
 */
class AutoCollectBlock(private val sceneView: ShortVideoSceneView) : Block() {
    override fun onViewCreated() {
        getObservable(KEY, Boolean::class.java).subscribe { request ->
            if (request) (getFragment() as? EpisodesDetailsFeedFragment)?.autoCollect()
        }
    }

    companion object {
        const val KEY = "auto_collect"
    }
}

package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.shortplay.feed.impl.viewmodel.RecommendFeedViewModel

/** The recommendation feed: recommended plays, one episode a page. */
class RecommendFeedFragment : BaseFeedFragment<RecommendFeedViewModel>() {
    override fun onUnBindPlayer(currentShowVideoData: VideoModel?) {}

    override val pageName: String?
        get() = "推荐页"

    override val pageType: String?
        get() = "recommend"
}

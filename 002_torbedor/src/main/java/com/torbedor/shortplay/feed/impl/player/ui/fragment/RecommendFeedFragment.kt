package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync
import com.torbedor.shortplay.feed.impl.viewmodel.RecommendFeedViewModel

/** The recommendation feed: recommended plays, one episode a page. */
class RecommendFeedFragment : BaseFeedFragment<RecommendFeedViewModel>() {
    override fun onUnBindPlayer(currentShowVideoData: VideoModel?) {}

    override fun getPageName(): String? = "推荐页"

    override fun getPageType(): String? = "recommend"

    /**
     * Back from the episode player, the feed's item of that play takes the episode the player stopped at.
     * Before the first page is shown there is nothing to update (the sync would post an empty list).
     */
    override fun onResume() {
        super.onResume()
        val vm = viewModel?.takeIf { !it.dataSource.value.isNullOrEmpty() } ?: return
        (PlayProgressSync.currentFeedVideoItem as? ExternalVideoModel)?.let { vm.syncVideoByPlayId(it) }
    }
}

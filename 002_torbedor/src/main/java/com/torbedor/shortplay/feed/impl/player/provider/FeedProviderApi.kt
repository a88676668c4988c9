/*
 * Implements the feed module's IPlayerProvider for router lookup by forwarding every method and
 * property to the FeedProviderImpl object. It holds no state of its own. Reads and writes of
 * readTime, hasPlayFirstFrame, showVideoCount and the showing-window set all land in that single
 * object. The same results are seen through any instance of this class or through FeedProviderImpl
 * directly.
 */
package com.torbedor.shortplay.feed.impl.player.provider

import android.content.Context
import android.os.Bundle

import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.api.bean.ReadTimeBean
import com.torbedor.shortplay.feed.api.bean.VideoWindowType
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider

@Route(path = "/plugin/MAIN/feed/PlayerProvider")
@Module("feed")
class FeedProviderApi : IPlayerProvider {
    /**
     * A bare object name is used here rather than a constructor call. Every FeedProviderApi
     * therefore shares this one delegate and its state.
     */
    private val delegate = FeedProviderImpl
    override fun showUnsubscribeUserPayDialog(context: Context, delayTime: Long) {
        delegate.showUnsubscribeUserPayDialog(context, delayTime)
    }

    override fun goEpisodesPlay(
        videoSort: Int?,
        collectionCode: String,
        bundleInfo: Bundle?,
        videoModel: VideoModel?,
        entry: IPlayerProvider.EpisodesFrom,
        chainId: String?
    ) {
        delegate.goEpisodesPlay(videoSort, collectionCode, bundleInfo, videoModel, entry, chainId)
    }

    override fun gotoContentStoreChannel(channelKey: String) {
        delegate.gotoContentStoreChannel(channelKey)
    }

    override fun IPlayerProvider.EpisodesFrom.isPush(): Boolean {
        // isPush is a member extension of the delegate, and with(delegate) brings it into scope.
        // The innermost implicit receiver supplies the dispatch, and the label names the
        // EpisodesFrom receiver. Together they route the call to the delegate's version.
        return with(delegate) { this@isPush.isPush() }
    }

    override fun IPlayerProvider.EpisodesFrom.isToufang(): Boolean {
        // This uses the same receiver routing as isPush. Without with(delegate), the call would
        // resolve to this override again.
        return with(delegate) { this@isToufang.isToufang() }
    }

    override fun visitorAction() {
        delegate.visitorAction()
    }

    override fun onConfigRequestSuccess() {
        delegate.onConfigRequestSuccess()
    }

    override fun preRequestFeedData() {
        delegate.preRequestFeedData()
    }
    override fun addShowingWindow(type: VideoWindowType){
        delegate.addShowingWindow(type)
    }

    override fun removeShowingWindow(type: VideoWindowType){
        delegate.removeShowingWindow(type)
    }

    /**
     * This clears whatever window types the delegate has collected through addShowingWindow.
     */
    override fun removeAllWindow(){
        delegate.removeAllWindow()
    }
    override fun goShortPlayerPreviewPlay(videoSort: Int, collectionCode: String, clipsId: String,
                                 bundleInfo: Bundle?, videoModel: VideoModel?, entry: IPlayerProvider.EpisodesFrom){
        delegate.goShortPlayerPreviewPlay(videoSort ,collectionCode,clipsId,bundleInfo, videoModel,entry)
    }
    override val readTime: ReadTimeBean
        get() = delegate.readTime
    /**
     * There is no backing field here, so the setter writes straight through to the shared
     * delegate.
     */
    override var hasPlayFirstFrame: Boolean
        get() = delegate.hasPlayFirstFrame
        set(hasPlay) {
            delegate.hasPlayFirstFrame = hasPlay
        }

    override fun pausePlay(){
        delegate.pausePlay()
    }

    override fun resumePlay(){
            delegate.resumePlay()
        }

    override fun onBackPressed() = delegate.onBackPressed()

    override val showVideoCount: Int
        get() = delegate.showVideoCount

    /**
     * The caller's coroutine suspends inside the delegate. This method returns the delegate's
     * result unchanged, including null.
     */
    override suspend fun getVideoModelById(vid: String): VideoModel?  = delegate.getVideoModelById(vid)

}

package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.VolcPlayer
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.data.model.toMediaSource
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.IEpisodesItemData
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.impl.player.bean.ADVodItem
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.player.data.KOCVipKVStorage
import com.torbedor.shortplay.feed.impl.player.data.TryKVStorage
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync
import com.torbedor.shortplay.feed.impl.player.utils.canTryListenOrWatch
import com.torbedor.shortplay.feed.impl.player.utils.clearTryOver
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(),
    ITrackPage {

    companion object

    var speedPop: PopupWindow? = null
    var tvSpeedSet: TextView? = null

    //当前播放剧集id
    var currentPlayId = ""


    //余额不足时是否需要自动拉起充值：上一集可播放时需要，否则不需要
    var needAutoLaunchRechargeWhenInsufficient = true

    private var lastSelectedPagePosition = -1

    private var canTrackEnterPage = true

    private var lastGetVideoItem: VodItem? = null

    private var currentTryOverVID: String? = null

    private var isPrepareUnlock = false

    override fun onPageSelected(lastSelectedPagePosition: Int) {
        super.onPageSelected(lastSelectedPagePosition)
        LOG.D("zjj_track", "onPageSelected")
        val d = currentShowVideoData
        LOG.D(
            "\u4ed8\u8d39\u70b9\u4f1a\u5458\u6fc0\u52b1\u89c6\u9891",
            "onPageSelected: position=$lastSelectedPagePosition, currentShowVideoData=${(d as? ExternalVideoModel)?.let { "canPlay=${it.canPlay}, url=${it.url}, order=${it.collectionInfo?.order}" }}"
        )
        trackGetVideoItem(currentShowVideoData)
        if (currentShowVideoData is EpisodesItemPlaceholderData) {
            (currentShowVideoData as EpisodesItemPlaceholderData).let {
                // Loading placeholders are skipped, so the same episode is not requested twice.
                if (it.type == EpisodesItemPlaceholderData.Type.Idle || it.type == EpisodesItemPlaceholderData.Type.Error) {
                    startRequestPlayVideos(it.episodesPlayId, it.episodesOrder)
                }
            }
        } else if (currentShowVideoData is ExternalVideoModel) {
            checkAndInsertAdRealtime(currentShowVideoData as ExternalVideoModel, lastSelectedPagePosition)
            val videoModel = (currentShowVideoData as ExternalVideoModel)
            // Try-over state is kept only for the episode whose trial ended in onProgress;
            // selecting any other episode clears it.
            if (videoModel.vid != currentTryOverVID) {
                videoModel.clearTryOver()
                currentTryOverVID = null
            }
            if (videoModel.canPlay != 1 && viewModel?.isAutoUnlock == true) {
                isPrepareUnlock = needAutoLaunchRechargeWhenInsufficient
                viewModel?.unlockEpisodesItem(
                    videoModel,
                    isAutoLaunchRechargeIfInsufficient = needAutoLaunchRechargeWhenInsufficient
                )
            }
            // Recorded for the next selection, so auto-recharge is only launched when the episode
            // just left was playable.
            needAutoLaunchRechargeWhenInsufficient = videoModel.canPlay == 1
            val nextVideoItem: VodItem? =
                if (lastSelectedPagePosition > this.lastSelectedPagePosition) viewModel?.dataSource?.value?.getOrNull(
                    lastSelectedPagePosition + 1
                ) else
                    viewModel?.dataSource?.value?.getOrNull(lastSelectedPagePosition - 1)

            if (nextVideoItem != null) {
                if (nextVideoItem is EpisodesItemPlaceholderData) {
                    //下一个未请求过 先请求
                    nextVideoItem.let {
                        if (it.type == EpisodesItemPlaceholderData.Type.Idle || it.type == EpisodesItemPlaceholderData.Type.Error) {
                            startRequestPlayVideos(it.episodesPlayId, it.episodesOrder)
                        }
                    }
                } else if (nextVideoItem is ExternalVideoModel) {
                    //下一个播放视频需要自动充值 检查上一个是否能播放 播放是否充值
                    if (nextVideoItem.canPlay != 1 && videoModel.canPlay == 1 && viewModel?.isAutoUnlock == true) {
                        // The current episode is playable here, so no unlock is pending for it;
                        // the neighbour unlock below passes false and must not block the checks
                        // further down.
                        isPrepareUnlock = false
                        //上一个能播放 检查下一个是否需要充值
                        viewModel?.unlockEpisodesItem(nextVideoItem, 0, false)
                    }
                }

            }
        } else if (currentShowVideoData is ADVodItem) {
            refreshAdInfo(lastSelectedPagePosition, currentShowVideoData as ADVodItem)
        }
        (currentShowVideoData as? IEpisodesItemData)?.let {
            viewModel?.menuEpisodesId = it.episodesPlayId
            viewModel?.curPlayOrder?.value = it.episodesOrder
        }
        // The speed control is shown only for playable episodes (canPlay 1). Ads, placeholders and
        // locked episodes hide it and close any open speed popup.
        if ((currentShowVideoData as? ExternalVideoModel)?.canPlay != 1) {
            tvSpeedSet?.visibility = View.INVISIBLE
            if (speedPop?.isShowing == true) {
                speedPop?.dismiss()
            }
        } else {
            tvSpeedSet?.visibility = View.VISIBLE
        }
        this.lastSelectedPagePosition = lastSelectedPagePosition

        videoSceneView?.pageView()?.putItemData("share_refresh", true)

        //检查VIP有没有过期
        if (KOCVipKVStorage.getKOCVipExpireTime() > 0 && System.currentTimeMillis() > KOCVipKVStorage.getKOCVipExpireTime()) {
            LOG.D("EpisodesDetailsFeedFragment", "koc vip \u8fc7\u671f\u4e86")
            KOCVipKVStorage.saveKOCVipExpireTime(0)
            IMine.insOrNull()?.updatePrivilegeInfo()
            viewModel?.clearAllKOCVipEpisodesAndRefresh(
                currentPlayId,
                currentShowVideoData
            )
        }
        val videoView =
            videoSceneView?.pageView()?.currentChildManager?.getData(VideoView::class.java) as? VideoView
        if (currentShowVideoData is ExternalVideoModel) {
            try {
                val videoModel = (currentShowVideoData as ExternalVideoModel)
                // With no source bound yet, a trial episode (canPlay 2) is requested again after
                // 100 ms unless an unlock is pending. This branch always returns, so the trial
                // checks below only run once a source is bound.
                if (videoView?.dataSource == null) {
                    LOG.D(
                        "EpisodesDetailsFeedFragment",
                        "videoView $videoView dataSource ${videoView?.dataSource} canPlay: ${videoModel.canPlay} url: ${videoModel.url} isPrepareUnlock: $isPrepareUnlock"
                    )
                    if (videoModel.canPlay == 2 && !isPrepareUnlock) {
                        HandlerUtil.getCurrHandler().postDelayed({
                            viewModel?.startRequestPlayVideos(
                                videoModel.vid,
                                videoModel.order,
                                true,
                                callBack = { succeed, videoItem, throwable ->
                                    (videoItem as? ExternalVideoModel)?.let { video ->
                                        if (!isDestroyed() && succeed) {
                                            videoSceneView?.pageView()?.baseChildManager?.notifyChanged(
                                                video
                                            )
                                            if (viewModel?.isBindProgress == true) {
                                                val progressPair = viewModel?.getHistoryProgress(
                                                    video.rawId,
                                                    video.collectionId
                                                )
                                                if (viewModel?.needContinuePlay == true && progressPair != null) {
                                                    video.apply {
                                                        this.needSeek = true
                                                        // Resume from the first value of the stored history
                                                        // pair.
                                                        this.seekTo = progressPair.first
                                                    }
                                                }
                                            }
                                            val currentVideoView =
                                                videoSceneView?.pageView()?.currentChildManager?.getData(VideoView::class.java)
                                            // Only bind if the view is still empty, so a source
                                            // bound during the request is not replaced.
                                            if (currentVideoView?.dataSource == null) {
                                                currentVideoView?.setDataSource(video.toMediaSource(false))
                                            }
                                        }
                                    }
                                })
                        }, 100)
                    }
                    return
                }
                val mediaSource = videoView.dataSource ?: return
                LOG.D("EpisodesDetailsFeedFragment", "track url:" + mediaSource.tracks[0].url)
                if (videoModel.canPlay == 2) {
                    // An empty track url means there is nothing to try, so only a toast is shown.
                    if (mediaSource.tracks[0].url != "") {
                        LOG.D(
                            "EpisodesDetailsFeedFragment",
                            "canTryListenOrWatch:" + videoModel.canTryListenOrWatch()
                        )
                        if (videoModel.canTryListenOrWatch()) {
                            // tryType 1 turns on the engine's radio mode; any other type turns it
                            // off, so the mode does not carry over from a previous item.
                            if (videoModel.tryType == 1) {
                                val engine =
                                    (videoView.player()?.playerAdapter as? VolcPlayer)?.ttVideoEngine
                                engine?.setRadioMode(true)
                            } else {
                                ((videoView.player()?.playerAdapter as? VolcPlayer)?.ttVideoEngine)?.setRadioMode(
                                    false
                                )
                            }
                            // An unlock is pending, so playback stops and the checkout dialog is
                            // shown instead of the trial.
                            if (isPrepareUnlock) {
                                sendCheckOutDialogShowEvent(videoModel)
                                videoView.stopPlayback()
                            }

                        } else {
                            videoView.stopPlayback()
                            // With tryType 0 the url is cleared and rebound, so the view keeps an
                            // item with no playable url.
                            if (videoModel.tryType == 0) {
                                videoModel.url = ""
                                videoView.bindDataSource(videoModel.toMediaSource(false))
                            } else {
                                //不能试看或者试听
                                sendTryEndEvent(videoModel)
                            }
                        }
                    } else {
                        LOG.D(
                            "\u4ed8\u8d39\u70b9\u4f1a\u5458\u6fc0\u52b1\u89c6\u9891",
                            "onPageSelected: url\u4e3a\u7a7a\uff0c\u51c6\u5907\u63d0\u793a\u4e0d\u652f\u6301\u8bd5\u770b/\u8bd5\u542c, canPlay=${videoModel.canPlay}, url=${videoModel.url}, collectionTryType=${videoModel.collectionTryType}"
                        )
                        toastNotTryOrWatch(videoModel)
                    }
                }
            } catch (t: Throwable) {

            }
        }
    }

    private var isTryListenOrPlayIng = false
    private var isTryListenOrPlayPause = false

    override fun onPause() {
        super.onPause()
        // Re-enables page-enter tracking after the fragment resumes.
        canTrackEnterPage = true
        lastGetVideoItem = null
        viewModel?.onPause()
    }

    override fun onPausePlay(item: VideoModel?, progress: Long) {
        super.onPausePlay(item, progress)
        // The pause event is sent once, until the pause flag is reset elsewhere.
        if (isTryListenOrPlayIng && !isTryListenOrPlayPause) {
            sendTryPauseEvent(item as? ExternalVideoModel)
            isTryListenOrPlayPause = true
        }
        getUrlExpirationChecker().reset()
        recordCollection(item)
        (item as? ExternalVideoModel)?.let {
            // Stores the paused position so the next bind seeks back to it.
            it.needSeek = true
            it.seekTo = progress
        }
        PlayProgressSync.setCurrentVideoItem(item)
    }

    override fun onProgress(item: VideoModel?, progress: Long) {
        super.onProgress(item, progress)
        val playerDuration =
            videoSceneView?.pageView()?.controller()?.player()?.duration ?: 0L
        try {
            // Only trial items (canPlay 2) with a non-zero tryType are limited here.
            if ((item as? ExternalVideoModel)?.canPlay != 2 || (item as? ExternalVideoModel)?.tryType == 0) {
            } else {
                // tryDuration is in seconds and progress is in milliseconds: a tryDuration of 30
                // stops at progress 30000. A null tryDuration counts as 0 and stops at once.
                if (progress >= ((item as? ExternalVideoModel)?.tryDuration ?: 0) * 1000) {
                    LOG.D("EpisodesDetailsFeedFragment", "stop play:" + progress)
                    sendTryEndEvent(item as ExternalVideoModel)
                    videoSceneView?.pageView()?.controller()?.stopPlayback()
                    // The vid is kept so that reselecting this same episode does not clear its
                    // try-over state.
                    TryKVStorage.saveTryOver((item as ExternalVideoModel).vid)
                    currentTryOverVID = (item as ExternalVideoModel).vid
                    HandlerUtil.getCurrHandler().postDelayed({
                        recordCollection(item)
                    }, 300)
                    // Returning here skips the URL expiry check for a stopped trial.
                    return
                } else {
                    // The start event is sent once per trial, because the gate is closed right
                    // after it.
                    if (getCanStartTryListenOrPlay()) {
                        sendTryStartEvent(item as ExternalVideoModel)
                        setTryListenOrPlayIng(true)
                        setCanStartTryListenOrPlay(false)
                    }
                }
            }
        } catch (t: Throwable) {

        }
        getUrlExpirationChecker().checkProgress(
            this,
            item as? ExternalVideoModel,
            progress,
            playerDuration
        )
    }

}

package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle

import com.bytedance.playerkit.player.volcengine.VolcPlayer
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync
import com.torbedor.shortplay.feed.impl.player.utils.canTryListenOrWatch
import com.torbedor.shortplay.feed.impl.player.utils.PlaySpeedRecordUtils
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(), ITrackPage {

    // 当前播放的short_play_id (用于追踪参数)
    internal var currentPlayId: String = ""
    private var firstSeekPosition = 0L

    private var isPrepareUnlock = false
    private var isRecommendShortPlayDialogShowing = false

    //试听试看判断
    private var isTryListenOrPlayPause = false
    private var hasStartPlay = false

    override fun onResume() {
        super.onResume()
        LOG.D("zjj_track", "onResume")

        // 如果正在显示挽留弹窗，暂停视频播放
        if (VideoUnlockRewardManager.getInstance().isShowingRetentionDialog()) {
            LOG.D(TAG, "onResume: 正在显示挽留弹窗，暂停视频播放")
            videoSceneView?.pageView()?.controller()?.pausePlayback()

            // The retention dialog is shown again 300 ms later. By then the fragment may have been
            // detached, and requireContext() would throw, so the callback checks isAdded and view
            // first.
            videoSceneView?.pageView()?.postDelayed({
                if (isAdded && view != null) {
                    VideoUnlockRewardManager.getInstance().showRetentionDialog(requireContext())
                }
            }, 300L)
        }

        // Maps the current play id to the request id it arrived with. Later, on resume, this
        // supplies traceId for the report sheet. A missing request_id stores null.
        arguments?.let {
            viewModel?.chainIds?.put(
                currentPlayId,
                it.getString("request_id")
            )
        }

        // 同步进度
        syncIfNeed()

        trackGetVideoItem(currentShowVideoData)
        HandlerUtil.postDelay(10L) {
            val enterParams: Map<String, String> = viewModel?.getEnterPageParams() ?: mapOf()
            TrackApi.setPageParams(enterParams)
            TrackApi.setPageName(viewModel?.getPageName() ?: "")
            // reportSheet is cleared before the sheet opens, so the auto-triggered report opens
            // only once per flag set. A non-numeric reason string makes toInt() throw. A missing
            // reason maps to 0 and then to an empty reportCode. For example, "3" gives
            // "password_expired".
            if (viewModel?.reportSheet == true) {
                // license活动自动拉视频弹窗
                viewModel?.reportSheet = false
                val safeArguments = arguments ?: Bundle()
                val reason =
                    safeArguments.getString(VideoPage.REPORT_AUTO_TRIGGER_REPORT_REASON)?.toInt()
                        ?: 0
                val reasonString = when (reason) {
                    1 -> "disagree"
                    2 -> "organization"
                    3 -> "password_expired"
                    4 -> "account_expired"
                    else -> ""
                }
                reportVideoManager?.showReportVideoType(
                    Param(
                        enterForm = safeArguments.getString(EnterForm.KEY_ENTER_FORM)
                            ?: EnterForm.VALUE_AUTO_TRIGGER_REPORT_ACTION, // 兜底
                        reportCode = reasonString,
                        roleId = "",
                        rbid = "",
                        rbiId = "",//项目Id无法同一
                        identifier = "",
                        isInfo = EnterForm.VALUE_IS_INFORMATION_ERROR == safeArguments.getString(
                            EnterForm.KEY_REPORT_VIDEO_TYPE_PARAM
                        ),
                        isInfoAI = EnterForm.VALUE_IS_INFORMATION_AI_ERROR == safeArguments.getString(
                            EnterForm.KEY_REPORT_VIDEO_TYPE_PARAM
                        ),
                        traceId = viewModel?.chainIds?.get(currentPlayId),
                        reportId = "",
                        source = viewModel?.shortPlayData?.modules?.getOrNull(0)?.source,
                        sourceType = viewModel?.shortPlayData?.modules?.getOrNull(0)?.sourceType,
                        statId = viewModel?.shortPlayData?.short_play_id,
                        trackId = viewModel?.shortPlayData?.technical?.trackId,
                        vertical = safeArguments.getString(EnterForm.KEY_VERTICAL_NATURE)
                    )
                )
            }
        }

        viewModel?.onResume()
    }

    @SuppressLint("CheckResult")

    override fun onStartPlay(item: VideoModel?, progress: Long, videoDuration: Long) {

        // If playId, order or its position is missing, the method returns before
        // super.onStartPlay, so nothing below runs for that item.
        val externalVideoItem = item as? ExternalVideoModel ?: return
        val currentPosition = viewModel?.getPositionByOrder(
            externalVideoItem.collectionInfo?.playId ?: return,
            externalVideoItem.collectionInfo?.order ?: return
        )?.toInt() ?: return
        // While the recommend dialog is up, playback is paused and the URL check and ad insertion
        // are skipped.
        if (isRecommendShortPlayDialogShowing) {
            videoSceneView?.pageView()?.controller()?.pausePlayback()
            return
        }
        //如果URL过期，需要先请求新的URL再播放
        urlExpirationChecker.checkUrlBeforePlay(this, item as? ExternalVideoModel)
        LOG.D(TAG, "onStartPlay isPrepareUnlock:$isPrepareUnlock")
        checkAndInsertAdRealtime(externalVideoItem, currentPosition)

        // canPlay != 1 means the episode is still locked. Each branch sets radio mode explicitly,
        // so the mode left by the previous episode never carries over.
        val canUnlock = item is ExternalVideoModel && item.canPlay != 1
        if (canUnlock) {
            if (item.url.isEmpty()) {
                videoSceneView?.pageView()?.controller()?.stopPlayback()
                return
            }
            if (item.tryType == 1) {
                (videoSceneView?.pageView()?.player?.playerAdapter as? VolcPlayer)?.ttVideoEngine?.setRadioMode(
                    true
                )
            } else {
                (videoSceneView?.pageView()?.player?.playerAdapter as? VolcPlayer)?.ttVideoEngine?.setRadioMode(
                    false
                )
            }
            if (!canTryListenOrWatch(item)) {
                videoSceneView?.pageView()?.controller()?.stopPlayback()
                return
            }
            // When an unlock is being prepared, the checkout dialog is requested and playback
            // stops instead of continuing the trial.
            if (isPrepareUnlock) {
                sendCheckOutDialogShowEvent(item)
                videoSceneView?.pageView()?.controller()?.stopPlayback()
                return
            }
            // The resume event is sent once per paused trial, because the flag is cleared right
            // after.
            if (isTryListenOrPlayPause) {
                sendTryResumeEvent(item)
                isTryListenOrPlayPause = false
            }
        } else {
            (videoSceneView?.pageView()?.player?.playerAdapter as? VolcPlayer)?.ttVideoEngine?.setRadioMode(
                false
            )
            videoSceneView?.pageView()?.currentChildManager?.putData(
                "on_track_event",
                "event_unlock_success"
            )
        }

        super.onStartPlay(item, progress, videoDuration)
        LOG.D("hycoon", "开始播放 ：firstSeekPosition=$firstSeekPosition arguments?.getInt(VIDEO_SORT, 0): ${arguments?.getInt("VIDEO_SORT", 0)}  item.collectionInfo?.order : ${item?.collectionInfo?.order} ,")
        // Seeks only for the episode whose order equals the VIDEO_SORT argument, and only when not
        // entered from the feed.
        if (firstSeekPosition > 0 && item != null && arguments?.getInt("VIDEO_SORT", 0) == item.collectionInfo?.order && viewModel?.isFromFeed != true
        ) {
            // 如果是第一次进入，并且有传递的进度，则直接跳转到传递的进度
            val seekPosition = firstSeekPosition
            // Cleared before seeking, so another start of the same episode does not seek again.
            firstSeekPosition = 0L
            playerSeekToPosition(seekPosition)
        }
        // Cleared even when no seek happened, so only the first started episode can use the passed
        // position.
        firstSeekPosition = 0L
        setTouFangData(item)
        recordCollection(item)
        val info = item?.collectionInfo
        // 更新当前播放剧集集数
        info?.order?.let { order ->
            viewModel?.updateCurrentOrder(order)
        }

        // 上报播放记录到服务器
        (item as? ExternalVideoModel)?.let { videoModel ->
            val shortPlayId = videoModel.collectionInfo?.playId ?: return
            // These returns leave onStartPlay itself, not just the let block. A missing field
            // skips the paid toast, speed sync, hoist flag, hasStartPlay and the dialog checks.
            val volumeId = videoModel.juJiId ?: return
            val volumeName = videoModel.juJiName ?: return
            val order = videoModel.collectionInfo?.order ?: return
            val currentCount = videoModel.collectionInfo?.currentCount ?: return
            viewModel?.reportPlayRecord(
                shortPlayId,
                volumeId,
                volumeName,
                order,
                currentCount
            )

        }

        // The toast shows on the first start after payment. The flag is reset on every start.
        if (viewModel?.justPaid == true) {
            ToastUtil.centerShow("成功解锁该剧集")
        }
        viewModel?.justPaid = false

        (item as? ExternalVideoModel)?.takeIf { it.canPlay == 1 }?.let {
            PlayProgressSync.setCurrentVideoItem(item)
        }

        // 同步播放器的播放速度
        val currentPlayer = videoSceneView?.pageView()?.controller()?.player()
        val savedSpeed = PlaySpeedRecordUtils.currentSpeed
        // The saved speed is applied only when it differs from the player's current speed.
        if (currentPlayer != null && currentPlayer.speed != savedSpeed) {
            currentPlayer.speed = savedSpeed
        }

        val controlChildManager = videoSceneView?.pageView()?.currentChildManager
        val interaction = controlChildManager?.getObservable("immerse_state_change", Boolean::class.java)
        interaction?.subscribe { isImmerse ->
            LOG.D(TAG, "immerse state changed: $isImmerse, order: ${item?.collectionInfo?.order}")
        }

        val hoist = IHoistProvider.insOrNull()
        hoist?.setInEpisodes(true)

        hasStartPlay = true
        checkShowKocDialog()
        
        // 开始播放时，同时检查 VIP 解锁弹窗和 KOC 弹窗的显示
        checkAndShowVipUnlockDramaPopup()
    }

    override fun onStop() {
        super.onStop()
        // The player is unbound on stop only while feed sync is active, and the flag is cleared so
        // it happens once.
        if (PlayProgressSync.isFeedSync) {
            videoSceneView?.pageView()?.controller()?.unbindPlayer()
            PlayProgressSync.isFeedSync = false
        }
    }

    override fun onStopPlay(item: VideoModel?, progress: Long) {
        super.onStopPlay(item, progress)

        // Both stop and unbind reset the trial pause flag, so a stale flag cannot fire a resume
        // event on the next start.
        resetTryListenOrPlayFlag()
        urlExpirationChecker.reset()
        urlExpirationChecker.checkProgress(this, item as? ExternalVideoModel, progress, progress)
        recordCollection(item)
    }

    override fun onUnBindPlayer(item: VideoModel?) {
        super.onUnBindPlayer(item)
        resetTryListenOrPlayFlag()
    }

    companion object {
        private const val TAG = "EpisodesDetailsFeedFragment"
    }

}

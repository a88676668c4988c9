package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.block.PlayCollectBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayNameBlockExposeCoverInfo
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync
import com.torbedor.shortplay.feed.impl.player.ui.dialog.CollectGuideDialog
import com.torbedor.shortplay.feed.impl.player.utils.VideoUrlExpirationChecker
import com.torbedor.shortplay.feed.impl.player.utils.canTryListenOrWatch
import com.torbedor.shortplay.feed.impl.player.utils.isTryListenOrWatch
import com.torbedor.shortplay.feed.impl.viewmodel.CheckoutCounterViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.extension.isVisible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(), ITrackPage {

    private var checkVideoPauseJob: Job? = null
    private var currentVideoModel: ExternalVideoModel? = null
    private var isPrepareUnlock: Boolean = false
    private var isTryListenOrPlayPause: Boolean = false
    private var isTF = false
    private var currentPlayId: String = ""
    private var isDialogShowing = false
    private val checkoutCounterViewModel by lazy { CheckoutCounterViewModel() }
    private val urlExpirationChecker by lazy { VideoUrlExpirationChecker() }
    private var lastSelectedPagePosition = -1
    private var fromScene: String = ""

    /**
     * 在 IO 线程中每隔 200ms 检查一次播放状态，共 5 次
     */
    private fun checkVideoPause() {
        // The loop waits on the IO dispatcher, but each player check runs on Main. Five checks
        // 200ms apart cover about one second. The job is kept in a field so it can be cancelled.
        checkVideoPauseJob = lifecycleScope.launch(Dispatchers.IO) {
            repeat(5) {
                withContext(Dispatchers.Main) {
                    val pageView = videoSceneView?.pageView()
                    if (pageView?.player?.isPaused == true) {
                        pageView.startPlayback()
                    }
                }
                delay(200)
            }
        }
    }

    private fun checkoutTryListenOrWatch(videoModel: ExternalVideoModel) {
        LOG.D(
            "付费点会员激励视频",
            "checkoutTryListenOrWatch: 开始检查, canPlay=${videoModel.canPlay}, url=${videoModel.url}, canTryListenOrWatch=${
                canTryListenOrWatch(videoModel)
            }, isTryListenOrWatch=${isTryListenOrWatch(videoModel)}, collectionTryType=${videoModel.collectionTryType}"
        )
        // While the retention dialog is up, playback must stay paused, so nothing below runs.
        if (VideoUnlockRewardManager.instance.isShowingRetentionDialog) {
            LOG.D("EpisodesDetailsFeedFragment", "checkoutTryListenOrWatch: 正在显示挽留弹窗，不恢复视频播放")
            return
        }
        if (canTryListenOrWatch(videoModel)) {
            // When the player is not yet in a playback state, the pending-unlock flag is reset
            // before starting. Otherwise playback resumes only if it was paused by the try-watch
            // state, and the manual-pause flag is cleared with it.
            if (videoSceneView?.pageView()?.player?.isInPlaybackState() != true) {
                isPrepareUnlock = false
                videoSceneView?.pageView()?.startPlayback()
            } else if (isTryListenOrPlayPause) {
                videoSceneView?.pageView()?.startPlayback()
                videoSceneView?.pageView()?.blockManager?.putData("is_manual_pause", false)
            }
        } else if (isTryListenOrWatch(videoModel)) {
            sendTryEndEvent(videoModel)
        }
        // canPlay 2 with no URL means there is nothing to try, so the user gets a toast instead.
        if (videoModel.canPlay == 2 && videoModel.url.isEmpty()) {
            LOG.D(
                "付费点会员激励视频",
                "checkoutTryListenOrWatch: canPlay=2 且 url 为空，准备提示不支持试看/试听, collectionTryType=" + videoModel.collectionTryType
            )
            toastNotTryOrWatch(videoModel)
        }
    }

    /**
     * Only messages posted with these tokens are dropped; other work on the handler is kept.
     */
    private fun clearMsg() {
        val currHandler = HandlerUtil.getCurrHandler()
        currHandler.removeCallbacksAndMessages("jump_to_first_page")
        currHandler.removeCallbacksAndMessages("add_end_to_data")
        currHandler.removeCallbacksAndMessages("add_front_to_data")
    }

    private fun coverExpose(info: PlayNameBlockExposeCoverInfo) {
        mViewTrack.doTrackEvent(info.eventName, JSONObject().apply {
            putIfAbsent("duanju_id", info.duanjuId)
            putIfAbsent("position", info.position)
        })
    }

    private fun cropBitmap(originalBitmap: Bitmap): Bitmap? {
        val width = originalBitmap.width
        val height = originalBitmap.height

        // A zero dimension yields null rather than an empty bitmap.
        if (width == 0 || height == 0) {
            return null
        }

        // Pages are capped at a 2:3 width-to-height ratio. With width 1080 the cap is 1620, and a
        // 1080x2400 bitmap is cut from y=390 to 2010, keeping the vertical centre. Bitmaps no
        // taller than the cap are returned as they are, not copied.
        val maxHeight = width * 3 / 2;
        val cropHeight = height - maxHeight

        return if (height > maxHeight) Bitmap.createBitmap(
            originalBitmap,
            0,
            cropHeight / 2,
            width,
            maxHeight
        ) else originalBitmap
    }

    private fun exitCollectGuide(): Boolean {
        // False means the caller may exit right away: there is no current video, or it is already
        // collected. True means the guide dialog now owns the exit.
        val videoModel = currentVideoModel ?: return false
        if (videoModel.collect?.status == true) return false

        val dialog = CollectGuideDialog(requireActivity())
        dialog.setOnButtonClickListener(object : CollectGuideDialog.ButtonClickListener {
            override fun onCancelClick() {
                finishPlay()
                isDialogShowing = false
            }

            override fun onSureClick() {
                videoSceneView?.pageView()?.currentChildManager?.getData(
                    PlayCollectBlock::class.java
                )?.onClick()
                // Finishing is posted 50ms later, so the collect click runs before the activity
                // goes away.
                HandlerUtil.getCurrHandler().postDelayed(
                    { finishPlay() },
                    50
                )
                isDialogShowing = false
            }
        })
        dialog.show()
        isDialogShowing = true
        return true
    }

    private fun finishPlay() {
        val currentItem = videoSceneView?.pageView()?.run {
            // An index outside the adapter's items gives null instead of throwing.
            try {
                mAdapter.items[mViewPager.currentItem]
            } catch (e: Exception) {
                null
            } as? ExternalVideoModel
        }
        currentItem?.takeIf { viewModel?.isFromFeed() == true }?.let {
            // Only feed-originated sessions are touched. canPlay 1 records the item for progress
            // sync and unbinds the player; any other value stops playback.
            if (it.canPlay == 1) {
                PlayProgressSync.setCurrentVideoItem(it)
                runCatching {
                    HandlerUtil.runOnUiThread { videoSceneView?.pageView()?.controller()?.unbindPlayer() }
                }
            } else {
                runCatching {
                    HandlerUtil.runOnUiThread { videoSceneView?.pageView()?.controller()?.stopPlayback() }
                }
            }
        }

        if (isTF) {
            IMainProvider.insOrNull()?.changeTab(3, null)
        }
        // 从快捷方式进入且离线布局可见时，切换到 MainStore tab
        if (fromScene == "shortcut" && view
                ?.findViewById<View>(R.id.layout_offline)?.isVisible() == true
        ) {
            IMainTabProvider.insOrNull()
                ?.setCurTabIndex(IMainTabProvider.Tab.MainStore.index, IMainTabProvider.Tab.Main)
        }

        // Tab switches are requested before the activity finishes.
        activity?.finish()
    }

    /**
     * 检查当前显示的视频数据是否为末尾推荐剧集
     *
     * @return lastSelectedPagePosition 等于 target_count 或 current_count 时返回 true
     */
    private val currentShowVideoDataIsEndRecommend: Boolean
        get() {
            // This compares the selected page position, not an ID, against the page data counts.
            val currentDuanjuId = lastSelectedPagePosition
            if (viewModel?.getPlayInfoPageData(currentPlayId)?.let { currentDuanjuId == it.target_count } == true) {
                return true
            }
            return viewModel?.getPlayInfoPageData(currentPlayId)?.let { currentDuanjuId == it.current_count } == true
        }

    private val currentShowVideoDataIsLastItem: Boolean
        get() {
            val videoItem = currentShowVideoData
            videoItem?.let {
                // A null item or a non-ExternalVideoModel item counts as not last.
                if (it !is ExternalVideoModel) return false
                if (it.collectionInfo?.order == (viewModel?.getPlayInfoPageData(
                        currentPlayId
                    )?.target_count)
                ) {
                    return true
                }
            }
            return false
        }

    private fun getFrom(): IPlayerProvider.EpisodesFrom {
        // A missing argument or one of another type falls back to Other.
        return (arguments?.getSerializable("from") as? IPlayerProvider.EpisodesFrom)
            ?: IPlayerProvider.EpisodesFrom.Other
    }

    companion object {

    }
}

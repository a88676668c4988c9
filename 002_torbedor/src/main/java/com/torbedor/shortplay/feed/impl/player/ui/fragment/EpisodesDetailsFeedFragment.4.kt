package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.torbedor.app.account.api.account
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.feed.impl.player.bean.ADVodItem
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.db.SPHelperTemp
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@com.torbedor.router.annotation.Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel?>() ,
    ITrackPage {

    /**
     * 广告展示器
     */
    private var idPosManager: IAdPosManager? = null

    var tvSpeedSet: TextView? = null
    var speedPop: PopupWindow? = null

    /**
     * 已经曝光过的广告位
     */
    private val visibleAdPositionList: MutableList<ADVodItem> = ArrayList<ADVodItem>()

    /**
     * 是否已经更新过广告
     */
    private var isUpdateAdTaskInfo = false

    companion object

    /**
     * 广告任务信息
     */
    private var playerFeedAdTaskInfo: ADTaskInfo? = null
    private var toufangCurrent: String = ""
    private var toufangStatus: String = ""

    private fun loadUnlockVideo(playId: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // The check runs on the IO thread before the unlock info lookup, so no request is made
            // when the ad cannot be shown.
            if (!isCanShowUnlockVideoAd) return@launch
            //判断剧是否支持激励视频
            val unlockInfo: FeedModeBean? = CheckOutRepository.getUnlockInfo(playId)
            if (unlockInfo != null && VideoUnlockProgressHelper.hasAvailableUnlockReward(unlockInfo)) {
                viewModel?.loadUnlockVideoAd()
            }
        }
    }

    //切换选择剧集
    private fun handlePageSelected(videoModel: ExternalVideoModel) {
        checkoutTryListenOrWatch(videoModel)
    }

    private fun handleProgress(model: VideoModel) {
        viewModel?.let {
            // Nothing happens until the unlock style is set, and only the NORMAL style unlocks.
            val unlockStatus = it.unlockStyleLiveData.value ?: return@let
            if (unlockStatus == UnlockStyle.NORMAL.value) {
                it.unlockEpisodesItem(model as ExternalVideoModel, 0, false, true)
            }
        }
    }

    /**
     * 处理resume时的留存弹窗检查
     */
    private fun handleResumeRetention() {
        if (VideoUnlockRewardManager.getInstance().isShowingRetentionDialog) {
            // Keep playback paused while the retention dialog is up after resume.
            videoSceneView?.pageView()?.controller()?.pausePlayback()
        }
    }

    private fun handleResumeFloatView() {
        //展示赚钱悬浮球
        refreshOperationFloatViewAndShow()
    }

    private fun handleStartPlay(model: VideoModel?,isShowDialog: Boolean) {
        kotlin.runCatching {
            // Only the episode currently shown (same playId and order) changes the speed button.
            // Any exception is swallowed by runCatching.
            if (model?.collectionInfo?.playId == (currentShowVideoData as? VideoModel)?.collectionInfo?.playId &&
                model?.collectionInfo?.order == (currentShowVideoData as? VideoModel)?.collectionInfo?.order) {
                //初始化倍速按钮
                if (isShowDialog || (currentShowVideoData as? ExternalVideoModel)?.canPlay != 1) {
                    tvSpeedSet?.visibility =View.INVISIBLE
                    if (speedPop?.isShowing == true) {
                        speedPop?.dismiss()
                    }
                } else {
                    tvSpeedSet?.visibility =View.VISIBLE
                }
            }
        }
    }

    private fun recordCollection(item: VideoModel?) {
        // Each value is saved only when present, so a null order keeps the previous sort next to a
        // new code.
        item?.collectionInfo?.playId?.let {
            SPHelperTemp.getInstance().setString("LATEST_WATCH_COLLECTION_CODE", it)
        } //上一次观看的剧集剧ID
        item?.collectionInfo?.order?.let {
            SPHelperTemp.getInstance().setInt("LATEST_WATCH_COLLECTION_SORT", it)
        } //上一次观看的集数
    }


    /**
     * 刷新指定位置的广告曝光信息并上报
     */
    private fun refreshAdInfo(position: Int, item: ADVodItem) {
        runCatching {
            LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "刷新 位置：$position 的广告曝光信息")
            // 当前位置有广告，尝试曝光
            LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "当前位置有广告，尝试曝光，位置：$position, 是否展示过: ${visibleAdPositionList.contains(item)}")
            // Exposure is sent once per item in the list, but the track event below fires on every
            // call, even for items already exposed.
            if (!visibleAdPositionList.contains(item)) {
                getIdPosManager()?.onAdShow(activity, null)
                visibleAdPositionList.add(item)
            }


            // 上报广告信息
            mViewTrack.doTrackEvent("get_play_content",
                JSONObject().apply {
                    putIfAbsent("xianying_track", "播放器")
                    putIfAbsent("position", "播放器信息流广告")
                    // resource_id is left out when there is no task info.
                    getPlayerFeedAdTaskInfo()?.let {
                        putIfAbsent("resource_id", it.id)
                    }
                })
        }
    }

    /**
     * 记录广告任务信息，实际插入在播放时计算
     */
    private fun reorganizeAdsInDataSource(currentPosition: Int = -1) {
        videoSceneView?.pageView()?.blockManager?.putData(
            "data_key_feed_ad", getPlayerFeedAdTaskInfo()
        )

        LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "广告任务信息已记录，实际插入将在播放时实时计算")
    }


    /**
     * 上报播放内容
     */
    private fun reportAdPlayContent(vodItem: VodItem?) {
        // Unlock users never send this event.
        if (viewModel?.isUnlockUsr == true) return
        kotlin.runCatching {
            mViewTrack.doTrackEvent("get_play_content", JSONObject().apply {
                putIfAbsent("xianying_track", "播放器")
                putIfAbsent("position", "解锁模块")
                putIfAbsent("content", "广告解锁")
                viewModel?.closeCashierTaskInfo?.apply {
                    dmp_id?.let { putIfAbsent("crowdpack_id", it) }

                }
                // A failed cast here aborts the whole event silently, because it runs inside
                // runCatching.
                putVideoModelIfAbsent(this, vodItem as ExternalVideoModel)
            })
        }
    }


    /**
     * 投放统一上报错误
     */
    private fun reportError(msg: String, errorCode: String) {
        // Failures are attributed to the play stage. In the start or get step, a prior "success"
        // means the first frame failed, otherwise the start failed. The open step maps to a start
        // failure, and any other value, including the initial empty one, maps to a first-frame
        // failure.
        if (TextUtils.equals(
                toufangCurrent, "task_toufang_startplay"
            ) || TextUtils.equals(toufangCurrent, "task_toufang_getplay")
        ) {
            if (TextUtils.equals(toufangStatus, "success")) {
                touFangEvent("task_toufang_fistframeplay", "fail", errorCode, msg)
            } else {
                touFangEvent("task_toufang_startplay", "fail", errorCode, msg)
            }
        } else if (TextUtils.equals(toufangCurrent, "task_toufang_openplay")) {
            touFangEvent("task_toufang_startplay", "fail", errorCode, msg)
        } else {
            touFangEvent("task_toufang_fistframeplay", "fail", errorCode, msg)
        }
    }


    private fun requestAdInfo() {
        lifecycleScope.launch(Dispatchers.IO) {
            if (!TextUtils.isEmpty(account().name) && !isUpdateAdTaskInfo) {
                // The flag is set only after a fetch is attempted with a non-empty account name,
                // so logged-out users retry on every call. The main-thread step below runs either
                // way.
                ITaskProvider.Companion.insOrNull()?.getAdTaskList()
                isUpdateAdTaskInfo = true
            }
            withContext(Dispatchers.Main) {
                requestAdInfoOnMain()
            }

        }
    }

    /**
     * 重置插屏广告弹窗标记并移除待展示的广告任务
     */
    private fun resetAdFlag() {
        viewModel?.interstitialAdPosManager?.let {
            it.setExtras(Bundle().apply {
                putBoolean("is_show_dialog", false)
            })

        }
        // The pending callback is removed before the reference is cleared, so a queued runnable
        // cannot still fire.
        viewModel?.showAdRunnable?.apply {
            HandlerUtil.getCurrHandler().removeCallbacks(this)
        }
        viewModel?.showAdRunnable = null
    }

}

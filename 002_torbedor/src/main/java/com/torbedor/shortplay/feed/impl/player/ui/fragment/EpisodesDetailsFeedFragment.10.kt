package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.qihoo360.replugin.c
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.block.PlayImmerseLBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayNameBlockExposeCoverInfo
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync
import com.torbedor.shortplay.feed.impl.player.ui.APPImpl
import com.torbedor.shortplay.feed.impl.player.ui.dialog.ShortVideoRetainDialogFragment
import com.torbedor.shortplay.feed.impl.viewmodel.CommonEventViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.data.PlayInfo
import com.torbedor.shortplay.push.api.reportTechTracePlayerPlayerClose
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG

/**
 * 短剧播放页面
 */
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
@Module("feed")
class EpisodesDetailsFeedFragment: BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(),
    ITrackPage{
    /*页面创建时系统开机时间 */
    private val createClock = SystemClock.uptimeMillis()
    /* 进入时传入的视频进度 */
    private var firstSeekPosition = 0L
    /**
     * 播放开始时，第一个按顺序播放的集数
     */
    var firstPlayOrder = 0

    /**
     * 播放开始时，初次进入界面时的详情页页面传递的播放集数
     */
    private var initialFirstPlayOrder = 0

    var isTF = false

    private var touFangClickTime = ""

    private var from_type = 0

    private var currentPosition = 0

    private var fromPage = 0

    private var fromScene = ""

    /**
     * 当前播放的短剧ID
     */
    var currentPlayId = ""

    private var datasourceMaxState = 0

    val commonEventViewModel: CommonEventViewModel = CommonEventViewModel

    private var isRecommendShortPlayDialogShowing = false

    private var isRecommendHasShow = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            currentPlayId = it.getString("episodesId", "")
            // Negative VIDEO_SORT values are clamped to 0, and initialFirstPlayOrder keeps this
            // entry value even if firstPlayOrder changes later.
            firstPlayOrder = Math.max(it.getInt("VIDEO_SORT", 0), 0)
            initialFirstPlayOrder = firstPlayOrder
            it.getBundle("videoInfo")?.let { videoInfo ->
                firstSeekPosition = videoInfo.getLong("feed_now_video_progress")
                LOG.D("dev_user", "进入播放器 ：currentPlayId=$currentPlayId firstPlayOrder: $firstPlayOrder ")
                fromPage = videoInfo.getInt("from_page", 0)
                fromScene = videoInfo.getString("from_scene") ?: ""
                from_type = videoInfo.getInt("from_type", 0)
                val voucher = videoInfo.getString("EXTRA_TOUFANG")
                if(voucher == "toufang"){
                    isTF = true
                    // Falls back to "0" when the click time is missing or null, so
                    // touFangClickTime is never null.
                    touFangClickTime = videoInfo.getString("EXTRA_TOUFANGCLICKTIME", "0") ?: "0"
                }
                /* 从快捷入口进入且与Feed当前剧相同时，沿用其视频条目 */
                if (fromScene == "shortcut") {
                    val feedPlayId = PlayProgressSync.currentFeedVideoItem?.collectionInfo?.playId
                    // An already pending item is never overwritten; the feed's item is reused only
                    // when it is the same play and nothing is pending.
                    if (feedPlayId == currentPlayId && PlayProgressSync.pendingVideoItem == null) {
                        PlayProgressSync.pendingVideoItem = PlayProgressSync.currentFeedVideoItem
                    }
                }
            }
        }
    }

    fun onBackPressed(fromSystem: Boolean){
        trackClickBack(fromSystem)
        // When the collect guide handles the back press, the page stays open.
        if(exitCollectGuide()){return}

        val isEnd = getCurrentShowVideoDataIsEndRecommend()
        if(isEnd){
            finishPlay()
            return
        }

        // Pages opened with from_type 1 exit straight away, without the retain dialog.
        if(from_type == 1){
            finishPlay()
            return
        }
        (currentShowVideoData as? ExternalVideoModel)?.let { model ->
            PlayInfo(
                model.collectionInfo?.playId,
                model.episodesOrder,
                model.collectionInfo?.playName,
                model.juJiId?.toString(),
                model.episodesJuJiName.toString()
            )
        }

        /* 弹出挽留弹窗，关闭时退出播放 */
        ShortVideoRetainDialogFragment().show(
            parentFragmentManager,
            viewModel?.dataSource?.value?.firstOrNull { (it as? ExternalVideoModel)?.collectionInfo?.playId == currentPlayId } as? ExternalVideoModel
        ) { isRecommendShortPlayDialogShowing = false; resetAdFlag(); finishPlay() }
        // Set after show() and cleared in the dialog's close callback, just before finishPlay().
        isRecommendShortPlayDialogShowing = true
        viewModel?.interstitialAdPosManager?.setExtras(Bundle().apply { putBoolean("is_show_dialog", true) })
        // Drops any scheduled interstitial-ad runnable so no ad is shown over the retain dialog.
        viewModel?.showAdRunnable?.let { HandlerUtil.getCurrHandler().removeCallbacks(it) }
        videoSceneView?.pageView()?.run { controller()?.pausePlayback() }
    }

    override fun onCompletion(item: VideoModel?, progress: Long) {
        videoSceneView?.pageView()?.run {
            // Index of the page after the current one, e.g. current item 3 gives 4.
            val position = viewPager().currentItem + 1
            if (checkJumpToNextPage(viewModel, position)) {
                swipeToNextVideo()
            }
        }
        // The swipe decision is made before the base class handles completion.
        super.onCompletion(item, progress)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(c.getPluginContext())
            .inflate(R.layout.feed_layout_fragment_episodes_feed, container, false)
    }

    override fun onDestroy() {
        // Ad, observer and tou-fang state are released before super.onDestroy(); toufangBack()
        // runs after it.
        resetAdFlag()
        viewModel?.isShowRewardAdLiveDate()?.removeObserver(rewardAdShowObserver)
        viewModel?.interstitialAdPosManager?.setExtras(Bundle().apply { putBoolean("is_episodes_detail_page", false) })
        APPImpl.clearInTouFangMode()
        clearMsg()

        super.onDestroy()
        toufangBack()
        IHoistProvider.insOrNull()?.setInEpisodes(false)
        IOperationProvider.insOrNull()?.onDestroy()
        if (FeedProviderImpl.isPush(getFrom())) {
            IPushCfgProvider.insOrNull()?.getPushData()?.let { pushData ->
                val duration = SystemClock.uptimeMillis() - createClock
                reportTechTracePlayerPlayerClose(pushData, datasourceMaxState, duration)
            }
        }
    }

    private val rewardAdShowObserver = Observer<Boolean> { isShow->
        if(getPageType() != "2"){//页面类型为2时不缩放
            // Shrinking or restoring happens only while resumed; an update that arrives while not
            // resumed changes nothing.
            if(isShow && isResumed){
                shrink()
            }else if(!isShow && isResumed){
                restore()
            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Posts empty cover info with false so the play-name cover exposure ends with the view.
        commonEventViewModel.postPlayNameCoverExposeEvent(
            PlayNameBlockExposeCoverInfo(
                "", "", "",
                PlayNameBlockExposeCoverInfo.PageType.fromValue(getPageType()), false
            )
        )
    }

    override fun onError(type: Int, msg: String, errCode: Int) {
        super.onError(type, msg, errCode)
        reportError(msg,errCode.toString())
    }

    /** 投放进入时上报首帧播放事件 */
    override fun onFirstFramePrepare(item: VideoModel?) {
        super.onFirstFramePrepare(item)
        // Only pages entered through tou-fang report the first frame.
        if(!isTF) return
        touFangEvent("task_toufang_fistframeplay","success")
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)

        // Acts only once scrolling has settled, state 0.
        if(state != 0) return
        if(!isRecommendHasShow) return
        // Continues only when the current item is known not to be a recommendation; a null
        // viewModel also returns here.
        if (viewModel?.isCurrentItemRecommend(currentPosition) != false) return
            if (!PlayImmerseLBlock.isImmerseState()) {
                showFloat()
            }
            // Removes the shown recommendation card and clears its value and flag, so this runs
            // once per shown card.
            viewModel?.removeItemByPosition(viewModel?.currentRecommendData?.value as? PlayEndRecommendBean?)
            viewModel?.currentRecommendData?.value = null
            isRecommendHasShow = false
    }

}

package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.ADVodItem
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.block.AutoCollectBlock
import com.torbedor.shortplay.feed.impl.player.itemdelegate.PlayEndRecommendDelegate
import com.torbedor.shortplay.feed.impl.player.itemdelegate.PlayerAdVodDelegate
import com.torbedor.shortplay.feed.impl.player.itemdelegate.ShortPlayPlaceDelegate
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.ui.view.NoneRefreshHeader
import com.torbedor.shortplay.feed.impl.player.utils.PlaySpeedRecordUtils
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.shortplay.push.api.reportTechTracePlayerBehavior
import com.torbedor.utils.APPUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.extension.getDp
import com.torbedor.utils.extension.visible
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONObject

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(),
    ITrackPage {
    var isTryListenOrPlayIng: Boolean = false
        private set

    var isTryListenOrPlayPause: Boolean = false
        private set

    internal var tvSpeedSet: TextView? = null

    var toufangCurrent = ""
        private set
    var toufangStatus = ""
        private set

    private var fromScene = ""
    private var kocWord = ""

    internal var isTF = false

    fun getPlayerFeedAdTaskInfo(): ADTaskInfo? {
        return ITaskProvider.insOrNull()?.getAdTaskInfo("paid_player_feed")
    }

    /**
     * Both values are read from the task provider on every access and fall back to 0 when no
     * "paid_player_feed" task info exists.
     */
    val minEpisodeOrder: Int
        get() = getPlayerFeedAdTaskInfo()?.ad_start_num ?: 0
        
    val pageInterval: Int
        get() = getPlayerFeedAdTaskInfo()?.ad_ratio ?: 0


    private var idPosManager: IAdPosManager? = null
    internal var firstPlayOrder = 0

    internal var currentPlayId: String = ""


    fun handleNewIntent(intent: Intent) {
        // Without a "videoInfo" bundle the intent is ignored entirely, so fromScene and kocWord
        // keep their previous values.
        val bundle = intent.getBundleExtra("videoInfo") ?: return
        fromScene = bundle.getString("from_scene") ?: ""

        val actionChooseEpisodes = bundle.getBoolean("action_choose_episodes", false)

        if (actionChooseEpisodes) {
            // VIDEO_SORT defaults to -1, and only a positive order triggers a jump, so a missing
            // extra or 0 leaves playback where it is.
            val videoSort = intent.getIntExtra("VIDEO_SORT", -1)
            if (videoSort > 0) {
                gotoOrder(currentPlayId, videoSort)
            }
        }
        kocWord = bundle.getString("key_bundle_koc_word", "")

    }

    @SuppressLint("CheckResult")
    override fun initData() {
        super.initData()
        idPosManager =
            IAdProvider.insOrNull()?.getAdPosManager(activity, null, "ad_type_player_feed")
        idPosManager?.transact(callback = object : Callback {
            override fun onReply(bundle: Bundle?, vararg args: Any) {
                // Only "ad_video_finish" and "ad_click" are handled; any other action, or a null
                // bundle, is ignored.
                when (bundle?.get("action")) {
                    "ad_video_finish" -> getVideoSceneView()?.pageView()?.swipeToNextVideo()
                    "ad_click" -> {
                        mViewTrack.doTrackEvent(
                            eventName = "click_play_content",
                            body = JSONObject().apply {
                                putIfAbsent("content", "广告详情")
                                putIfAbsent("position", "播放器信息流广告")
                                getPlayerFeedAdTaskInfo()?.let {
                                    putIfAbsent("resource_id", it.id)
                                }
                            })
                    }
                }
            }
        })
        idPosManager?.loadAd(activity, null)

        // Without a view model the ad position manager is still set up above, but no observers are
        // attached and no play data is requested.
        val viewModel = getViewModel() ?: return

        activity?.intent?.getBundleExtra("videoInfo")?.let {
            // Fallback chain: "key_bundle_data_form" first, then "from_scene", then "其他" when both
            // are absent.
            val dataFromScene = it.getString("key_bundle_data_form", it.getString("from_scene", "其他"))
            viewModel.setDataForm(dataFromScene)
            if (APPUtil.IS_DEBUG) {
                LOG.D("EpisodesDetailsFeedFragment", "数据来源是：${viewModel.dataForm}")
            }
        }

        // observeForever has no lifecycle owner, so this observer also fires while the fragment is
        // stopped.
        viewModel.isShowRewardAdLiveDate.observeForever(rewardAdShowObserver)

        // Collection is suspended while the fragment is below STARTED, so end and restart states
        // are only handled while the page is visible.
        lifecycleScope.launchWhenStarted {
            viewModel.redPackStatusOrObj.collectLatest {

                when {
                    it.currentStatus == VIDEO_END_STATUS -> {
                        handleEndStatus(it.redPack)
                    }

                    it.currentStatus == VIDEO_RESTART_STATUS -> {
                        handleRestartStatus()
                    }
                }
            }
        }

        // Only while resumed: a red pack whose timer completes in the background is opened after
        // the next resume, because collectLatest re-delivers the latest state.
        lifecycleScope.launchWhenResumed {
            viewModel.timerState.collectLatest {
                if (it == RedPackTimerState.COMPLETE) {
                    viewModel.getRedPack()?.let {
                        openRedPack(it)
                    }
                }
            }
        }

        viewModel.dataSource.observe(this) { onDataSourceChanged(viewModel, it) }
        viewModel.unlockingOrdersLiveData.observe(this) { onUnlockingOrdersChanged(it) }
        viewModel.virtualAccountBeanLiveData.observe(this) { onVirtualAccountChanged(it) }
        viewModel.vipStatusLiveData.observe(this) { onVipStatusChanged(it) }
        viewModel.rewardVideoNum.observe(this) { onRewardVideoNumChanged(it) }
        viewModel.unlockCount.observe(this) { onUnlockCountChanged(it) }
        viewModel.unlockStyleLiveData.observe(this) { onUnlockStyleChanged(it) }
        viewModel.isShowProgressBar.observe(this) { onShowProgressBarChanged(it) }

        // Pending data is initialised before either request, so both paths start from the same
        // state.
        viewModel.initPendingData(currentPlayId)
        // A positive firstPlayOrder starts at that episode; otherwise the play record is requested
        // starting from order 1.
        if (firstPlayOrder > 0) {
            startRequestPlayVideos(currentPlayId, firstPlayOrder)
        } else {
            viewModel.requestPlayRecord(currentPlayId, 1)
        }
        viewModel.updateVirtualAccount()
        viewModel.triggerEndRecommend(currentPlayId)
    }



    override fun initView(view: View) {
        super.initView(view)
        
        if (isTF) {
            touFangEvent("task_toufang_openplay", "success")
        }

        if (FeedProviderImpl.isPush(from)) {
            IPushCfgProvider.insOrNull()?.pushData?.reportTechTracePlayerBehavior("初始化View")
        }

        view.findViewById<View>(R.id.iv_back)?.setOnClickListener {
            activity?.finish()
        }

        val speedSetView = view.findViewById<TextView>(R.id.tv_speed)
        speedSetView?.let {
            // Only a non-default speed replaces the label, e.g. 1.5f shows "1.5X"; at 1.0f the
            // layout's own text stays.
            if (PlaySpeedRecordUtils.getCurrentSpeed() != 1.0f) {
                it.text = "${PlaySpeedRecordUtils.getCurrentSpeed()}X"
            }
            it.visible()
            it.setOnClickListener {
                PlaySpeedSelectDialog().show(childFragmentManager, "VIDEO_CHOOSE_SPEED")
            }
        }

        tvSpeedSet = speedSetView

        // Delegates are registered before any data arrives, so ad, placeholder and end-recommend
        // items can be bound when they appear.
        getVideoSceneView()?.apply {
            pageView().adapterApply {
                register(
                    ADVodItem::class.java,
                    PlayerAdVodDelegate(
                        fragment = this@EpisodesDetailsFeedFragment,
                        blockManager = this@apply.blockManager
                    )
                )
            }
        }

        getVideoSceneView()?.apply {
            this.pageView().adapterApply {
                register(
                    EpisodesItemPlaceholderData::class.java, ShortPlayPlaceDelegate(
                        initViewPlaceholderFunction(this@EpisodesDetailsFeedFragment)
                    )
                )
                register(
                    PlayEndRecommendBean::class.java, PlayEndRecommendDelegate(
                        this@EpisodesDetailsFeedFragment, pageView().blockManager
                    )
                )
            }
            pageView().blockManager?.putData(
                "ad_bottom_margin",
                getDp(53).toInt()
            )
            // Pull-down shows no header and load-more is off; a refresh gesture shows a toast and
            // closes the activity.
            smartRefreshLayout.apply {
                setRefreshHeader(NoneRefreshHeader(context))
                setEnableLoadMore(false)
            }
            setOnRefreshListener {
                zyToast(context, "没有更多内容了～")
                activity?.finish()
            }
            addBlock(AutoCollectBlock(this))
            this.pageView().setListDiffCallbackFactory(episodesListDiffCallbackFactory())
        }
    }



    override fun loadDataError(errorCode: String, errorMsg: String) {
        super.loadDataError(errorCode, errorMsg)
        if (isTF) {
            touFangEvent("task_toufang_startplay", "fail", errorCode, errorMsg)
        }
    }

    override fun loadMoreResult(data: List<VideoModel>?) {
        val lastEpisode = data?.lastOrNull()?.collectionInfo
        // The list ends when the last loaded episode's order equals the total count, e.g. order 80
        // of 80 episodes.
        if (lastEpisode != null && lastEpisode.currentCount == lastEpisode.order) {
            getVideoSceneView()?.smartRefreshLayout?.setNoMoreData(true)
        }
    }

    private val rewardAdShowObserver = Observer<Boolean> {
        unlockCountView?.text = getRewardAdUnlock()
    }

    companion object
}

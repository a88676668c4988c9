/*
 * Base fragment for a vertically paged short-video feed: it gets its feed ViewModel from the
 * subclass's type argument, inflates the scene layout through the plugin context, and wires the
 * page view's adapter, blocks, refresh/load-more and pager callbacks. Player events reach
 * dispatchPlaybackEvent through playbackListener, which maps each event code to an overridable
 * hook such as onStartPlay, onPausePlay, onStopPlay or onError. Start, pause and stop drive the
 * two duration trackers, watch progress and history saving, and the trackers' listeners then
 * report stay time and a play_time event for currentPlayVideoData. Follow, like and collect
 * changes are kept in the shared FeedPlayerViewModel maps, which are cleared when the logged-in
 * name changes. onViewCreated fixes the call order: viewModel first, then initView, the account
 * listener, the trackers and finally initData.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.account.api.IAccountStatusListener
import com.torbedor.app.account.api.account
import com.torbedor.app.apm.api.IMonitorCrash
import com.torbedor.app.host.api.host
import com.torbedor.app.tech.config.AppConfigManager
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.base.EvaFragment
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.observer.LikeOrCollectObserver
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.eva.mine.observer.FollowObserver
import com.torbedor.incentive.redpackage.base.utils.TrackUtils
import com.torbedor.shortplay.feed.impl.FragmentViewModelProperty
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.block.ConfigBlock
import com.torbedor.shortplay.feed.impl.player.block.VestSceneStatusControlBlock
import com.torbedor.shortplay.feed.impl.player.itemdelegate.ShortPlayDelegate
import com.torbedor.shortplay.feed.impl.player.itemdelegate.ShortPlayPreviewDelegate
import com.torbedor.shortplay.feed.impl.player.itemdelegate.ShortVideoMockDelegate
import com.torbedor.shortplay.feed.impl.player.listener.IPlayingCallback
import com.torbedor.shortplay.feed.impl.player.ui.enterEventName
import com.torbedor.shortplay.feed.impl.player.ui.getBarTab
import com.torbedor.shortplay.feed.impl.player.ui.view.CircleRefreshHeader
import com.torbedor.shortplay.feed.impl.player.utils.PlayDurationTracker
import com.torbedor.shortplay.feed.impl.player.utils.TrackTimeTracker
import com.torbedor.shortplay.feed.impl.sls.PlayerTechTrace
import com.torbedor.shortplay.feed.impl.viewmodel.AbsFeedViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.DurationReportViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.FeedPlayerViewModel
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import io.reactivex.disposables.Disposable
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONObject

/**
 * Fragment 基类
 */
abstract class BaseFeedFragment<VM : AbsFeedViewModel> : EvaFragment(), IPlayingCallback {
    companion object {
        /**
         * 这些播放错误码表示播放地址失效，需要重新请求播放地址
         */
        val ERROR_CODE_CAUSE_PLAY_URL = setOf(-499980, -499971, -499899, -499897, -499898, -499896, -499895, -499894, -499893, -499799, -1414092869)

        /**
         * Reads the first actual type argument of the runtime class's direct generic superclass.
         * This works only when the concrete fragment extends BaseFeedFragment directly with a
         * concrete ViewModel class; otherwise one of the casts throws. The instance comes from
         * owner, or from viewModelOwner by default, so fragments that share an owner get the same
         * ViewModel.
         */
        private fun <VM : AbsFeedViewModel> genericViewModel(ins: BaseFeedFragment<VM>, owner: ViewModelStoreOwner? = null): VM? {
            val type = ins.javaClass.genericSuperclass as ParameterizedType
            val arguments = type.actualTypeArguments
            if (arguments.isNotEmpty()) {
                val actualTypeArguments = arguments[0] as Class<*>
                return ViewModelProvider(owner ?: ins.viewModelOwner).get(actualTypeArguments.asSubclass(AbsFeedViewModel::class.java)) as? VM
            }
            // Reached only when the superclass has no type arguments; onViewCreated then leaves
            // viewModel null, and initView and initData return early.
            return null
        }

        private const val TAG = "BaseFeedFragment"
    }

    /**
     * Store owner used by genericViewModel. A subclass can override it to share the feed ViewModel
     * with a parent instead of scoping it to this fragment.
     */
    open val viewModelOwner: ViewModelStoreOwner
        get() = this

    /**
     * Set only in onStartPlay while resumed, so it names the last video that actually started
     * rather than the page's current item; tracker callbacks, history updates and request ids read
     * it.
     */
    protected var currentPlayVideoData: VideoModel? = null // 当前播放的视频
    open val playTime: Long
        get() = 0L

    /**
     * Started with the vid in onStartPlay and paused on pause or stop; its listener calls
     * trackTime, which sends play_time and updates history.
     */
    var durationTrack: TrackTimeTracker? = null

    /**
     * Started on each play start and uploaded on pause or stop; its listener calls onTrackTime,
     * which reports stay time for currentPlayVideoData.
     */
    var duration: PlayDurationTracker? = null


    var videoSceneView: ShortVideoSceneView? = null

    var viewModel: VM? = null

    /**
     * Shared ViewModel that holds the follow/like/collect change maps and the pause/resume signals
     * observed in initData.
     */
    private val feedPlayerViewModel: FeedPlayerViewModel by FragmentViewModelProperty(FeedPlayerViewModel::class.java)

    private var followDisposable: Disposable? = null
    private var likeAndCollectDisposable: Disposable? = null

    /**
     * Kept in a field so the same listener instance is the one registered with the page view in
     * initView.
     */
    private val playbackListener = Dispatcher.EventListener { event -> dispatchPlaybackEvent(event) }

    /** 登录账号  */
    var loginName = ""

    // 登录账号监听
    private val accountStatusListener = object : IAccountStatusListener {
        // Passes the name stored before the change as oldUsr and the current one as newUsr, then
        // stores the new name so onResume finds no mismatch afterwards.
        override fun onStatusChange(event: IAccountStatusListener.StatusChangeEvent) {
            dispatchAccountChangeEvent(event, loginName, account().name)
            loginName = account().name
            LOG.D(TAG, "【feed】当前登录账号：$loginName, from accountStatusListener")
        }
    }

    /**
     * The default reacts to any status change and ignores the event and both names: clearing the
     * three maps drops the previous user's local follow/like/collect overrides before the list
     * reloads.
     */
    open fun dispatchAccountChangeEvent(event: IAccountStatusListener.StatusChangeEvent, oldUsr: String, newUsr: String) {
        LOG.D(TAG, "【feed】监听到账号变更，清空并刷新数据")
        feedPlayerViewModel.followChangeMap.clear()
        feedPlayerViewModel.likeChangeMap.clear()
        feedPlayerViewModel.collectChangeMap.clear()
        refreshVideoList()
    }


    /**
     * Needs viewModel and viewLifecycleOwner, so it runs from onViewCreated after genericViewModel
     * and initView.
     */
    protected open fun initData() {
        val vm = viewModel ?: return
        // Subclasses that return true from delayLoadData skip this first refresh and have to call
        // refreshVideoList themselves.
        if (!delayLoadData()) {
            refreshVideoList()
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            vm.observeViewModelState(vm, this@BaseFeedFragment)
        }
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Collected on IO, and each config hop to Main before it touches the page view; a
            // missing config or flag puts false for share_hide.
            IMainProvider.insOrNull()?.appInitConfigFlow?.collectLatest { config ->
                launch(Dispatchers.Main) {
                    videoSceneView
                        ?.pageView()
                        ?.putItemData("share_hide", config?.appStrategyCfg?.isShowShareButton ?: false)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            vm.observeFeedEvents(vm, this@BaseFeedFragment)
        }
        // Uses the fragment's scope rather than the view's, so this load is tied to the fragment's
        // lifecycle, not the view's.
        lifecycleScope.launch {
            vm.loadFeedData(vm, this@BaseFeedFragment)
        }
        // Pause and resume requests act only on true values; false emissions do nothing.
        feedPlayerViewModel.pausePlay.observe(viewLifecycleOwner) {
            if (it) videoSceneView?.pageView()?.onPause()
        }
        feedPlayerViewModel.resumePlay.observe(viewLifecycleOwner) {
            if (it) videoSceneView?.pageView()?.onResume()
        }
        // Disposing first keeps a single subscription when the view is recreated and initData runs
        // again on the same fragment.
        followDisposable?.dispose()
        // Each follow event records author_code -> true when follow_status is 2 and false for any
        // other status; null events are ignored.
        followDisposable = FollowObserver.instance.subject.subscribe {
            it?.run {
                //author_code	达人code
                //follow_status	2：关注
                feedPlayerViewModel.followChangeMap.put(it.author_code, it.follow_status == 2)
            }
        }
        likeAndCollectDisposable?.dispose()
        likeAndCollectDisposable = LikeOrCollectObserver.getInstance().subject.subscribe {

            // Events with no video item or collectionInfo are dropped.
            val videoInfo = it?.videoItem?.collectionInfo ?: return@subscribe
            // likeOrCollect 1：点赞，2：收藏
            if (it.likeOrCollect == 1) {
                // Like state is kept per episode, keyed playId_order (play 88, episode 3 gives
                // "88_3"). Collect state is kept per play, keyed by playId alone. In both maps the
                // value is true only when handleType is 1.
                feedPlayerViewModel.likeChangeMap.put(videoInfo.playId + "_" + videoInfo.order, it.handleType == 1)
            } else if (it.likeOrCollect == 2) {
                feedPlayerViewModel.collectChangeMap.put(videoInfo.playId, it.handleType == 1)
            }
        }
    }


    /**
     * 初始化播放器视图 , 组装 block
     */
    protected open fun initView(view: View) {
        // Returns before any wiring when viewModel is null or the layout has no video_sceneview,
        // as with the fallback View from onCreateView.
        val vm = viewModel ?: return
        val videoSceneView = view.findViewById<ShortVideoSceneView>(R.id.video_sceneview) ?: return

        // The created tracer instance is not stored in this class.
        PlayerTechTrace(videoSceneView, this)

        this.videoSceneView = videoSceneView
        val pageVideoView = videoSceneView.pageView()
            .apply {
                // The linker chooses only between the first two delegates: ShortPlayDelegate when
                // canPlay is 1 and ShortPlayPreviewDelegate otherwise. The lambda given to
                // ShortPlayDelegate reports whether the fragment is resumed, while the other two
                // always get false.
                adapterApply {
                    register(ExternalVideoModel::class.java)
                        .to(
                            ShortPlayDelegate(this@BaseFeedFragment, this@apply.blockManager) { isResume() },
                            ShortPlayPreviewDelegate(this@BaseFeedFragment, this@apply.blockManager) { false },
                            ShortVideoMockDelegate(this@BaseFeedFragment, this@apply.blockManager) { false }
                        ).withKotlinClassLinker { _, item ->
                            if (item.canPlay == 1) ShortPlayDelegate::class else ShortPlayPreviewDelegate::class
                        }
                }
                addPlaybackListener(playbackListener)
                // Ties the pager's data to the ViewModel for the lifetime of the view.
                bindLifecycleOwnerAndDataSource(viewLifecycleOwner, vm)
                // A remote config flag, false by default, decides whether focus loss pauses
                // playback.
                setFocusLossPause(AppConfigManager.getConfigBoolean("is_focus_loss_pause", false))
                // pageName copies the ViewModel's preloadKey as onViewCreated set it just before
                // initView.
                pageName = vm.preloadKey
            }

        videoSceneView.addBlock(ConfigBlock(this@BaseFeedFragment))
        videoSceneView.addBlock(VestSceneStatusControlBlock())
        // Pull-to-refresh always reloads; a load-more request is dropped when canLoadMore is
        // false.
        videoSceneView.setOnRefreshListener {
            vm.refresh()
        }
        videoSceneView.setOnLoadMoreListener {
            if (vm.canLoadMore()) {
                vm.loadMore()
            }
        }
        videoSceneView.smartRefreshLayout.setRefreshHeader(CircleRefreshHeader(view.context))
        // Forwards pager callbacks to the overridable hooks below, so subclasses react without
        // registering their own callback.
        pageVideoView.viewPager().registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                this@BaseFeedFragment.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                this@BaseFeedFragment.onPageSelected(position)
            }
        })
    }

    open fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Re-applies share_hide from the latest config value on every selection, falling back to false
     * with no config, so a newly shown item gets the flag even when no new config was emitted.
     */
    open fun onPageSelected(position: Int) {
        videoSceneView
            ?.pageView()
            ?.putItemData(
                "share_hide",
                IMainProvider.insOrNull()?.appInitConfigFlow?.value?.appStrategyCfg?.isShowShareButton ?: false
            )

    }


    /**
     * 分发播放事件
     */
    open fun dispatchPlaybackEvent(event: Event) {
        // Progress (3012) and buffering (3009) events are kept out of this log.
        if (event.code() != 3012 && event.code() != 3009)
            LOG.D(TAG, "【${pageType}】【feed】dispatchPlaybackEvent ${event.javaClass.simpleName}")
        // Read once before the switch from the page's current item; it can differ from
        // currentPlayVideoData. Items that are not a VideoModel become null in the casts below,
        // and the start, pause and stop hooks return early on null.
        val currentPlayingData = currentShowVideoData
        // 将播放事件往 item 层传递
        videoSceneView?.pageView()?.currentChildManager?.putData("play_back_event", event)
        when (event.code()) {
            2004 -> { // 播放开始
                logPlayerEvent("STARTED")
                // Position and duration fall back to 0 when there is no page, controller or
                // player.
                val position = videoSceneView?.pageView()?.controller()?.player()?.currentPosition ?: 0L
                val duration = videoSceneView?.pageView()?.controller()?.player()?.duration ?: 0L
                onStartPlay(currentPlayingData as? VideoModel, position, duration)

            }

            2008 -> { // 播放完成
                logPlayerEvent("COMPLETED")
                val position = videoSceneView?.pageView()?.controller()?.player()?.currentPosition ?: 0L
                this.onCompletion(currentPlayingData as? VideoModel, position)
            }

            2005 -> { // 播放暂停
                logPlayerEvent("PAUSED")
                val position = videoSceneView?.pageView()?.controller()?.player()?.currentPosition ?: 0L
                onPausePlay(currentPlayingData as? VideoModel, position)
            }

            3012 -> { // 播放进度变更
                logPlayerEvent("PROGRESS_UPDATE")
                val position = videoSceneView?.pageView()?.controller()?.player()?.currentPosition ?: 0L
                onProgress(currentPlayingData as? VideoModel, position)
            }

            2009 -> { // 播放错误
                logPlayerEvent("ERROR")
                var msg: String = ""
                var code = 0
                (event as? StateError)?.run {
                    msg = e.message.toString()
                    code = e.code

                }
                onError(2, msg, code)

            }

            10002 -> { // 开始播放
                logPlayerEvent("START_PLAYBACK")
                // Re-enters this method with a new StateStarted event, so the start hooks run even
                // when the start-playback event arrives after the player is already playing.
                if (videoSceneView?.pageView()?.controller()?.player()?.isPlaying == true) // 已在播放中，补发开始事件
                    dispatchPlaybackEvent(StateStarted())
            }

            10003, 2006 -> { // 停止播放
                logPlayerEvent("STOP_PLAYBACK")
                // Unlike the other branches, the stopped video comes from the extra on the event
                // owner's data source rather than from the page's current item, so onStopPlay gets
                // the video that owned the stopped playback.
                val stopData = event.owner(PlaybackController::class.java)?.videoView()?.dataSource?.getExtra("extra_video_model", VideoModel::class.java)
                val position = videoSceneView?.pageView()?.controller()?.player()?.currentPosition ?: 0L
                onStopPlay(stopData, position)

            }

            3004 -> { // 第一帧渲染
                logPlayerEvent("VIDEO_RENDERING_START")
                onFirstFramePrepare(currentPlayingData as? VideoModel)
            }

            20001 -> { // 绑定播放器
                logPlayerEvent("BIND_PLAYER")
                onViewItemBind(currentPlayingData as? VideoModel)
            }

            20002 -> { // 解除绑定播放器
                logPlayerEvent("UNBIND_PLAYER")
                onUnBindPlayer(currentPlayingData as? VideoModel)
            }

            3009 -> { // 缓冲更新
                logPlayerEvent("BUFFERING_UPDATE")

            }
        }
    }

    private fun logPlayerEvent(message: String) {
        // Only debug hosts log the event names.
        if (host().isDebug) {
            LOG.I("TAG_PLAYER", message)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflation goes through the plugin context, not the inflater passed in.
        val pluginContext = RePlugin.getPluginContext()
        var errorTimes = 0
        // 布局加载失败时最多尝试 3 次，并上报异常
        while (errorTimes < 3) {
            // Tries up to three times and reports each failure with its attempt count. After the
            // third failure an empty View is returned, and initView then returns early because
            // video_sceneview is missing.
            try {
                return LayoutInflater.from(pluginContext).inflate(R.layout.feed_layout_short_video_scene, container, false)
            } catch (e: Exception) {
                errorTimes++
                IMonitorCrash.insOrNull()?.reportCustomErr(
                    "播放器页面创建失败", "crash", e,
                    hashMapOf(
                        "ctxClass" to pluginContext.javaClass.name,
                        "errorTimes" to errorTimes.toString(),
                        "fragment" to this.javaClass.name
                    )
                )
            }
        }
        return View(pluginContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // preloadKey is reset right after lookup, before initView copies it into pageName.
        viewModel = genericViewModel(this)?.apply { preloadKey = "" }
        initView(view)
        // Removing before adding keeps one registration when the view is recreated on the same
        // fragment; onDestroy removes it again.
        account().removeAccountStatusListener(accountStatusListener)
        account().addAccountStatusListener(accountStatusListener)
        LOG.D(TAG, "【feed】注册账号监听")
        loginName = account().name
        LOG.D(TAG, "【feed】当前登录账号：$loginName, from onViewCreated")
        // Trackers are created before initData starts loading, so onStartPlay finds them when
        // playback begins.
        initDuration()
        initData()
        // Main-tab seek requests are collected only while the view lifecycle is at least resumed;
        // collection suspends when it drops below that.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            IMainTabProvider.insOrNull()?.mainTabSeekEventFlow?.collect { playerSeekToPosition(it) }

        }

    }

    private fun initDuration() {
        duration = PlayDurationTracker().apply {
            setTrackTimeListener { startTime, endTime, stayTime ->
                onTrackTime(startTime, endTime, stayTime)
            }
        }
        durationTrack = TrackTimeTracker().apply {
            setTrackTimeListener { startTime, endTime, stayTime, id ->
                trackTime(startTime, endTime, id)
            }
        }
    }

    /**
     * Skips videos without a vid; stayTime is passed unchanged as durationSeconds together with
     * the play id when there is one.
     */
    private fun onTrackTime(startTime: Long, endTime: Long, stayTime: Long) {
        val report = DurationReportViewModel()
        currentPlayVideoData?.let {
            if (TextUtils.isEmpty(it.vid)) return@let
            val playId = (it.collectionInfo)?.playId
            LOG.D("时长", "当次时长 onTrackTime $stayTime" + " ，视频code " + it.vid + " 合集code " + playId)
            report.report(vid = it.vid, durationSeconds = stayTime, collectionInfoCode = playId)
        }
    }

    /**
     * Only codes in ERROR_CODE_CAUSE_PLAY_URL trigger a URL refetch; any other error is only
     * logged.
     */
    override fun onError(type: Int, msg: String, errCode: Int) {
        LOG.E("BaseFeedFragment", "onError msg =" + msg + "code =" + errCode)
        if (ERROR_CODE_CAUSE_PLAY_URL.contains(errCode)) {
            requestFeedVideoItemWhenPlayUrlError()
        }
    }

    /**
     * Default false, so initData refreshes right away.
     */
    open fun delayLoadData() = false
    open fun loadDataError(errorCode: String, errorMsg: String) {
    }

    override fun onResume() {
        super.onResume()
        // Emptying the retry set allows one more URL refetch per episode after each resume.
        playErrorRetrySet.clear()
        // A name that differs from the stored one clears the three maps here but, unlike
        // dispatchAccountChangeEvent, does not reload the list.
        if (!TextUtils.equals(loginName, account().name)) {
            feedPlayerViewModel.followChangeMap.clear()
            feedPlayerViewModel.likeChangeMap.clear()
            feedPlayerViewModel.collectChangeMap.clear()
        }
        loginName = account().name
        LOG.D(TAG, "【feed】当前登录账号：$loginName, from onResume")
        trackPageShowEvent()

    }

    /**
     * A null or empty page of results turns off further load-more.
     */
    open fun loadMoreResult(it: List<VideoModel>?) {
        if (it.isNullOrEmpty()) {
            videoSceneView?.smartRefreshLayout?.setNoMoreData(true)
        }
    }

    open fun refreshResult(it: List<VideoModel>?) {
        // A refresh result of exactly one item turns load-more back on; any other size leaves it
        // as it was.
        if (it?.size == 1) { // 重置加载更多控件
            videoSceneView?.smartRefreshLayout?.setEnableLoadMore(true)
        }
    }


    open fun trackPageShowEvent() {
        // Checked again after 500 ms, so a page left within that delay sends no enter event.
        HandlerUtil.postDelay(500) {
            if (isResume()) {
                TrackUtils.track(mViewTrack as ITrackable, enterEventName(this), JSONObject())
            }
        }
    }

    /**
     * 判断 Fragment 是否可见
     */
    fun isResume(): Boolean {
        return lifecycle.currentState == Lifecycle.State.RESUMED
    }

    /**
     * 判断当前是否在播状态
     */
    fun isPlaying(): Boolean {
        return videoSceneView?.pageView()?.controller()?.player()?.isPlaying ?: false
    }

    /**
     * 播放器跳转到指定位置，已完成或暂停时先恢复播放
     */
    fun playerSeekToPosition(seekToPosition: Long) {
        // Seeks only while the player is in a playback state; a completed or paused player is
        // started first, and any other state ignores the request.
        val player = videoSceneView?.pageView()?.player ?: return
        if (player.isInPlaybackState) {
            if (player.isCompleted || player.isPaused) {
                player.start()
            }
            player.seekTo(seekToPosition)
        }
    }

    /**
     * 刷新数据
     */
    open fun refreshVideoList() {
        viewModel?.refresh()
    }

    /**
     * The account listener and both subscriptions live until the fragment is destroyed, not just
     * its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        account().removeAccountStatusListener(accountStatusListener)
        likeAndCollectDisposable?.dispose()
        followDisposable?.dispose()
    }


    /**
     * The request id depends on the subclass. The recommend feed takes chainId from the current
     * video when it is an ExternalVideoModel. The episodes feed looks up viewModel.chainIds under
     * the current video's playId, which the let block stores in chainId before indexing. Other
     * subclasses get null.
     */
    private fun getCurRequestId(): String? {
        val curDataVideo = currentPlayVideoData
        var chainId: String? = null
        when (this) {
            is RecommendFeedFragment -> {
                chainId = if (curDataVideo is ExternalVideoModel) curDataVideo.chainId else null
            }

            is EpisodesDetailsFeedFragment -> {
                chainId = viewModel?.chainIds?.let {
                    if (curDataVideo != null) {
                        curDataVideo.collectionInfo?.run {
                            chainId = playId
                        }
                    }
                    it[chainId]
                }
            }
        }
        return chainId
    }

    /**
     * Does nothing when the current video has no playId.
     */
    open fun updatePlayDurationToHistory(duration: Long) {
        val playId = currentPlayVideoData?.collectionInfo?.playId ?: return
        viewModel?.updatePlayDurationToHistory(duration, playId)
    }

    open fun getCanShowInterstitialAd(): Boolean {
        return canShowInterstitialAd
    }

    private var canShowInterstitialAd = false

    private fun getWatchProgress(video: VideoModel): Long {
        return (video as? ExternalVideoModel)?.watchProgress ?: 0L
    }

    /**
     * Reads the adapter item at the pager's current index. Any exception, such as an index outside
     * the list, gives null, and so does an item that is not a VodItem.
     */
    val currentShowVideoData: VodItem?
        get() {
            val pageView = videoSceneView?.pageView() ?: return null
            return try {
                pageView.mAdapter.items[pageView.mViewPager.currentItem] as? VodItem
            } catch (e: Exception) {
                null
            }
        }

    private fun setWatchProgress(video: VideoModel, value: Long) {
        (video as? ExternalVideoModel)?.watchProgress = value
    }

    /**
     * stayTime is endTime minus startTime in the tracker's units: start 1000 and end 4500 give
     * 3500, which is sent as stay_time and then passed to updatePlayDurationToHistory.
     */
    private fun trackTime(startTime: Long, endTime: Long, type: String) {
        val stayTime = endTime - startTime
        LOG.D("trackTime", "playName:${currentPlayVideoData?.collectionInfo?.playName}, trace:${Log.getStackTraceString(Throwable())}")
        TrackUtils.track(
            mViewTrack as ITrackable,
            "play_time", JSONObject().apply {
                putIfAbsent("duanju_name", "${currentPlayVideoData?.collectionInfo?.playName}")
                putIfAbsent("duanju_id", "${currentPlayVideoData?.collectionInfo?.playId}")
                putIfAbsent("juji_name", "${(currentPlayVideoData as? ExternalVideoModel)?.collectionInfo?.order}")
                putIfAbsent("juji_id", "${(currentPlayVideoData as? ExternalVideoModel)?.juJiId}")
                putIfAbsent("stay_time", stayTime)
                putIfAbsent("end_time", endTime)
                putIfAbsent("start_time", startTime)
                putIfAbsent("accessplay_source", getFromScene())
                putIfAbsent("bar_tab", pageType?.run { getBarTab(pageType) })
                putIfAbsent("request_id", getCurRequestId())
            }
        )
        updatePlayDurationToHistory(stayTime)
    }

    /**
     * Adds nothing for null data; juJiId is turned into a string.
     */
    protected fun JSONObject.putVideoModelIfAbsent(data: ExternalVideoModel?) {
        data ?: return
        putIfAbsent("duanju_id", data.collectionInfo?.playId)
        putIfAbsent("duanju_name", data.collectionInfo?.playName)
        putIfAbsent("juji_id", data.juJiId.toString())
        putIfAbsent("juji_name", data.episodesJuJiName)
    }

    /**
     * When not resumed, playback is paused and the method returns before any tracking, so a hidden
     * page records no play time or history. currentPlayVideoData is set before the trackers start,
     * so their callbacks read the new video.
     */
    override fun onStartPlay(item: VideoModel?, progress: Long, duration: Long) {
        item ?: return
        if (!isResume()) {
            videoSceneView?.pageView()?.controller()?.pausePlayback()
            return
        }
        LOG.D("trackTime", "onStartPlay before playName${currentPlayVideoData?.collectionInfo?.playName}, after: ${item.collectionInfo?.playName}")
        currentPlayVideoData = item
        IMainTabProvider.insOrNull()?.seekDurationMs = duration
        this.duration?.start()
        durationTrack?.start(item.vid)
        setWatchProgress(item, progress)
        trackToHistoryIfEnable(item)
        // The delayed task reads currentPlayVideoData when it runs, 200 ms later, not the item
        // passed in.
        HandlerUtil.postDelay(200) { taskPlayCheck(currentPlayVideoData?.desc, currentPlayVideoData?.vid) }
    }

    override fun onProgress(item: VideoModel?, progress: Long) {
    }

    /**
     * Pause and stop share the same steps: close the tracked span, store the progress on the item
     * and save history when enabled.
     */
    override fun onPausePlay(item: VideoModel?, progress: Long) {
        item ?: return
        stopDurationTracking()
        setWatchProgress(item, progress)
        trackToHistoryIfEnable(item)
    }


    open fun getFromScene(): String {
        return ""
    }

    open fun getEnableTrackHistory(): Boolean {
        return false
    }

    /** Closes the played span: read time (PlayReadTimeRecord, duration report) and the play_time event. */
    private fun stopDurationTracking() {
        duration?.uploadDuration()
        durationTrack?.pause()
    }

    private fun trackToHistoryIfEnable(item: VideoModel) {
        // Saves only when the subclass turns history on and the item is an ExternalVideoModel with
        // canPlay 1; the save runs on IO in the fragment's scope.
        if (getEnableTrackHistory() && (item as? ExternalVideoModel)?.canPlay == 1) {
            lifecycleScope.launch(Dispatchers.IO) {
                viewModel?.saveToHistory(item)
            }
        }
    }


    private fun taskPlayCheck(title: String?, vid: String?) {


    }


    override fun onStopPlay(item: VideoModel?, progress: Long) {
        item ?: return
        stopDurationTracking()
        setWatchProgress(item, progress)
        trackToHistoryIfEnable(item)
    }

    /**
     * Uses the same resume guard as onStartPlay: a first frame on a page that is not resumed
     * pauses playback.
     */
    override fun onFirstFramePrepare(item: VideoModel?) {
        if (!isResume()) {
            videoSceneView?.pageView()?.controller()?.pausePlayback()
            return
        }

    }


    abstract fun onUnBindPlayer(currentShowVideoData: VideoModel?)

    override fun onViewItemBind(item: VideoModel?) {
    }

    override fun onCompletion(item: VideoModel?, progress: Long) {

    }

    /**
     * 播放地址错误时，同一剧集只重新请求一次播放地址
     */
    private val playErrorRetrySet = mutableSetOf<String>()
    /**
     * Uses the page's current item, not currentPlayVideoData. The key is playId_order, so play 88,
     * episode 3 gives "88_3", and only the first error for a key starts a refetch until onResume
     * empties the set.
     */
    private fun requestFeedVideoItemWhenPlayUrlError() {
        val curData = (currentShowVideoData as? VideoModel ?: return)
        val key = "${curData.collectionInfo?.playId}_${curData.collectionInfo?.order}"
        if (!playErrorRetrySet.contains(key)) {
            playErrorRetrySet.add(key)
            lifecycleScope.launch(Dispatchers.IO) {
                viewModel?.updateVideoItemUrl(curData)
            }
        }
    }
}

/*
 * Drives the short-drama player page: it requests ranges of episodes, caches them per play id and
 * posts a list with one slot per episode. Missing episodes are placeholders whose type marks idle,
 * loading or error. A mediator appends the play-end recommendation once the list reaches
 * totalCount, and ads cached by insertVodItem are merged back after their episode on each rebuild.
 * Coin purchases, rewarded ads and VIP orders unlock episodes; the coin and ad paths mark orders
 * in _unlockingOrders to block repeats, and the coin path refetches the bought range. onResume
 * starts order polling and rechecks the unlock style.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.init.CYAdSDK
import com.torbedor.apm.MonitorCrashProvider
import com.torbedor.app.account.api.IAccountPropertyChangedListener
import com.torbedor.app.account.api.account
import com.torbedor.app.apm.api.IMonitorCrash
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.HttpRequestException
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionData
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionPageData
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.IEpisodesItemData
import com.torbedor.base.bean.VideoUrl
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.TaskConst
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.eva.task.api.bean.SubTaskItem
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.feed.api.KocPayTechTrace
import com.torbedor.shortplay.feed.api.bean.AmountModeBean
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesAdUnlockFailEvent
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesAdUnlockSuccessEvent
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesUnlockEvent
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesUnlockFail
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesUnlockSuccess
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.JumpToEpisodesDetailEvent
import com.torbedor.shortplay.feed.impl.player.bean.JumpToOrderEvent
import com.torbedor.shortplay.feed.impl.player.bean.KOCDialogCancelEvent
import com.torbedor.shortplay.feed.impl.player.bean.KocAmountEvent
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData
import com.torbedor.shortplay.feed.impl.player.bean.RefreshEpisodesEvent
import com.torbedor.shortplay.feed.impl.player.bean.ShortPlayData
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.data.KOCVipKVStorage
import com.torbedor.shortplay.feed.impl.player.data.RequestEvent
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync
import com.torbedor.shortplay.feed.impl.player.ui.fragment.BaseFeedFragment
import com.torbedor.shortplay.feed.impl.player.ui.view.ScrollTabLayout
import com.torbedor.shortplay.feed.impl.player.utils.PageComputeHelper
import com.torbedor.shortplay.feed.impl.sls.PlayBuyErrorTech
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.EpisodesRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.PlayRecordRepository
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.Util
import com.torbedor.utils.config.CommonConfig
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.visible
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EpisodesDetailsFeedViewModel : AbsFeedViewModel(), ShortVideoSelectionDialogVM,
    EpisodeDataSource<VodItem> {

    companion object {
        /**
         * Codes matched against HttpException.code after a purchase: the VIP, price and
         * already-bought codes below make buyEpisodes and unlockEpisodesItemTask refetch the
         * episodes, and the account code sends the caller toward recharge.
         */
        const val ERROR_CODE_PLAY_NOT_EXIST = 1202016
        const val ERROR_CODE_EPISODE_NOT_EXIST = 1202017
        const val ERROR_CODE_VIP_NOT_BUY = 1202018
        const val ERROR_CODE_TYPE_NOT_SUPPORT = 1202019
        const val ERROR_CODE_PRICE_NOT_EQUAL = 1202020
        const val ERROR_CODE_ACCOUNT_NOT_ENOUGH = 1202021
        const val ERROR_CODE_NOT_ONSHELF = 1202022
        const val ERROR_CODE_HAS_BUY_CHAPTER = 1202023
        private const val TAG = "EpisodesDetailsFeedViewModel"

        /**
         * 播放器页请求剧集路径
         */
        const val URL_RECORD_GET = "/usercenter/record/progress"

        /**
         * 播放器页上报播放记录（进度/解锁方式）
         */
        const val URL_RECORD_REPORT = "/usercenter/record/report"

        /**
         * 播放器页批量购买章节的接口
         */
        const val URL_BUY_EPISODES = "/trade/serial/fee/pay/order/fee"

        /**
         * 选集弹窗 1：全部选集
         */
        const val REQUEST_SCENE_CHOOSE = "scene_choose"

        /**
         * 选集弹窗 2：首次加载
         */
        const val REQUEST_SCENE_LOAD_PAGE = "scene_load_page"

        /**
         * 选集弹窗 3：加载之前
         */
        const val REQUEST_SCENE_LOAD_BEFORE = "scene_load_before"

        /**
         * 选集弹窗 4：加载之后
         */
        const val REQUEST_SCENE_LOAD_MORE = "scene_load_more"

        /**
         * 选集弹窗 5：向左刷新二级页面
         */
        const val REQUEST_SCENE_REFRESH = "scene_refresh"

        /**
         * 选集弹窗 6：下拉刷新二级页面
         */
        const val REQUEST_SCENE_REFRESH_PAGE = "scene_refresh_page"

        /**
         * 最多查询订单的轮询次数
         */
        const val MAX_POLLING_ORDER_STATUS_COUNT = 5
        /**
         * 查询订单的轮询间隔
         */
        const val POLLING_ORDER_STATUS_INTERVAL = 1000L

        /**
         * Replay of 1 lets a collector that subscribes late still get the latest state. This flow
         * sits in the companion object, so every instance of this view model emits into the same
         * flow and collectors see all of them; a collector that lags (a page gone) gets the latest state and holds up no one.
         */
        internal val _uiState = MutableSharedFlow<UIState>(1, onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST)
        val uiState: SharedFlow<UIState> = _uiState

        /**
         * Builds the header of the selection dialog. With null data the first argument is the text
         * "null", since toString on a null receiver gives that; the name is then empty and the
         * count 0. The flag is true only when complete_status equals 2.
         */
        private fun curVideoInfoData(data: PlayInfoPageData?): ShortVideoSelectionDialogVM.ShortVideoData {
            return ShortVideoSelectionDialogVM.ShortVideoData(
                data?.id.toString(),
                data?.name ?: "",
                data?.complete_status == 2,
                data?.current_count ?: 0
            )
        }

        // 只保留剧集条目，每 30 集分为一页
        private fun dataOriginalPages(list: List<VodItem>): List<ShortVideoSelectionPageData> {
            // Ads, the recommendation and anything else that is not an episode are dropped before
            // chunking, so page boundaries follow episode positions: 65 episodes give pages of 30,
            // 30 and 5. Placeholders keep their play id and order but, not being
            // ExternalVideoModel, get unlockType 0 and canPlay false.
            return list.mapNotNull { if (it is IEpisodesItemData) it else null }
                .chunked(30).map { pageList ->
                    ShortVideoSelectionPageData(pageList.map { video ->
                        ShortVideoSelectionData(
                            playId = (video as? IEpisodesItemData)?.episodesPlayId ?: "",
                            episode = (video as? IEpisodesItemData)?.episodesOrder ?: 0,
                            unlockType = (video as? ExternalVideoModel)?.unlockType ?: 0,
                            isSelected = false,
                            canPlay = (video as? ExternalVideoModel)?.canPlay == 2
                        )
                    })
                }
        }

        /**
         * Returns the instance scoped to the fragment, so repeated calls with the same added
         * fragment share one view model. A null or not-yet-added fragment, or any exception from
         * the provider, yields null instead of creating one.
         */
        fun getViewModel(feedFragment: BaseFeedFragment<*>? = null): EpisodesDetailsFeedViewModel? {
            return if (feedFragment != null && feedFragment.isAdded) {
                try {
                    ViewModelProvider(
                        feedFragment, ViewModelProvider.NewInstanceFactory()
                    )[EpisodesDetailsFeedViewModel::class.java]
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }

    private var currentVodItem: (() -> VodItem?)? = null
    /**
     * Shown in the ad-unlock success toast of checkUnlockEpisodesByAdReward.
     */
    var giftAmount: Int = 0 // 赠送数量
    var isFromFeed: Boolean = false // 是否是短剧feed流进入
    //是否需要跟踪倍速信息
    var isNeedTrackSpeedInfo: Boolean = false
    var isPageOnResume: Boolean = false//短剧界面是否正在展示状态
    /**
     * Set true when a rewarded ad pays out and false when it does not; reportRewardExpose consumes
     * a true value by resetting it and skipping that one exposure report.
     */
    var isPrepareUnlock: Boolean = false
    /**
     * Reset to false on each ad_show. handleAdReward sets it from whether the gift list is
     * non-empty, and the reward checks read it once the ad has closed.
     */
    var isRewardSuccess: Boolean = false //广告是否播放成功
    var isSdkRewardSucess: Boolean = false //广告是否播放成功
    /**
     * Set by refreshUnlockStyle: cleared first, then true when CheckOutRepository has local unlock
     * info for the current play.
     */
    var isUnlockUsr: Boolean = false // 是否是解锁用户
    // 支付失败原因和 code
    var payFailCode: String? = null
    var payFailReason: String? = null
    private var paySuccess: (() -> Unit)? = null
    /**
     * Kept so that each startPollingOrderStatus call can cancel the previous polling loop before
     * starting a new one.
     */
    var pollingOrderStatusJob: Job? = null
    // 重试查询时间
    var retryTime: Int = 0
    /**
     * Episode count of the play as last reported by the server or by the pending item. The
     * dataSource mediator appends the play-end recommendation only when the list is at least this
     * long.
     */
    var totalCount: Int = 0
    // 服务端解锁方式
    var unlockStyleFromServer: Int = 0

    /**
     * A shared singleton, so the reward amounts and unlock state it holds outlive this view model;
     * unlockEpisodesByVideoUnlock points it at this instance's ad slot and play count on each
     * call.
     */
    private val videoUnlockRewardManager: VideoUnlockRewardManager = VideoUnlockRewardManager.getInstance()
    /**
     * Remaining rewarded-ad views, refreshed after each rewarded ad closes; the no-argument
     * reportRewardExpose reads it.
     */
    var rewardVideoNum: MutableLiveData<Int> = MutableLiveData(0) // 看广告次数剩余
    /**
     * Taken from VideoUnlockProgressHelper's shared LiveData, so every instance observes the same
     * count.
     */
    val unlockCount: LiveData<Int> = VideoUnlockProgressHelper.unlockCountLiveData
    // 解锁方式枚举
    var unlockStyleLiveData: MutableLiveData<Int> = MutableLiveData(UnlockStyle.NORMAL.value)
    var isShowRewardAdLiveDate: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Entry source, set through setDataForm. It goes into getEnterPageParams and into the tags of
     * reported episode request errors.
     */
    var dataForm: String = "" //数据来源
        private set

    /* 已领取的关闭收银台子任务 */
    internal var closeCashierSubTaskInfo: SubTaskItem? =
        closeCashierTaskInfo?.unRewardSubTask

    /**
     * Repository for every server call here except the play-end recommendation: episode lists,
     * purchases, order status, VIP orders and fee mode.
     */
    override val feedRepository: FeedRepository = EpisodesRepository()

    private var currentPageData: PlayInfoPageData? = null

    /**
     * Starts from the account IMine has cached, or an empty bean, so observers get a value before
     * any request. unlockEpisodesItemTask, requestVirtualAccount and updateVirtualAccount post
     * fresher accounts into it.
     */
    private val _virtualAccountBeanLiveData: MutableLiveData<VirtualAccountBean> =
        MutableLiveData(
            IMine.insOrNull()?.getVirtualAccountOrNull() ?: VirtualAccountBean()
        )

    /**
     * Order being paid. startPollingOrderStatus polls it, and resetPayFlag clears it once the
     * payment is settled or polling gives up.
     */
    private var orderBean: OrderBean? = null

    //获得去支付按钮点击liveData
    var chargeClick: MutableLiveData<Boolean> = MutableLiveData()
        private set
    /**
     * Posted with the episode that needs coins when a purchase finds the balance too low and the
     * caller asked for recharge.
     */
    var recharge: MutableLiveData<ExternalVideoModel> = MutableLiveData()
    //展示解锁页
    var showUnLockPage: MutableLiveData<VirtualAccountBean> = MutableLiveData()
    //更新选集弹窗内剧集数据
    var updateVideoModels: MutableLiveData<ArrayList<Int>> = MutableLiveData()
    //跳转推荐页
    val currentRecommendData: MutableLiveData<PlayEndRecommendBean> = MutableLiveData()
    //章节末页点击，播放新剧
    val jumpToNewPlay: MutableLiveData<PlayEndRecommendBean.RecommendBean> = MutableLiveData()
    //充值成功跳转下一集
    val swipeToNext: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Seeded with the current VIP state and updated by the account listener below, which reacts to
     * VIP changes only.
     */
    val vipStatusLiveData: MutableLiveData<Boolean> = MutableLiveData(account().isVip)
    /**
     * Read by the polling loop: true makes it query the order, false makes it show the failure,
     * and null makes it wait. resetPayFlag sets it back to null.
     */
    var isPaySuccess: Boolean? = null
        private set

    //是否首次点击解锁（用于判定广告加载失败时的策略）
    var isTryUnlockAdFirst: Boolean = false
    /**
     * Set true after a successful coin purchase in unlockEpisodesItemTask.
     */
    var justPaid: Boolean = false // 是否刚刚支付
    /**
     * Shown before a rewarded ad is requested and hidden on ad_over or ad_fail, or when the
     * video-unlock flow reports a close.
     */
    val isShowProgressBar: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Registered in init and removed in onCleared, so it lives as long as the view model. It uses
     * postValue, which may be called from any thread.
     */
    private val accountPropertyChangedListener = object : IAccountPropertyChangedListener {

        override fun onStatusChange(event: IAccountPropertyChangedListener.PropertyChangeEvent) {
            if (event == IAccountPropertyChangedListener.PropertyChangeEvent.VIP) {
                vipStatusLiveData.postValue(account().isVip)
            }
        }
    }

    // --------------------- 广告相关 -------------------------

    // 插屏广告
    var interstitialAdPosManager: IAdPosManager? = IAdProvider.insOrNull()?.getAdPosManager(activity, adSlotType = "ad_type_interstitial")
        /**
         * Replaced only through setInterstitialAdPosManager. Like the two reward managers below,
         * it is created for the activity on top at construction and is null when no ad provider is
         * installed, in which case every ad call through it is skipped by the safe call.
         */
        private set
    // 激励视频
    var rewardAdPosManager: IAdPosManager? = IAdProvider.insOrNull()?.getAdPosManager(activity, adSlotType = "ad_type_reward")
    // 解锁广告
    var unLockPosManager: IAdPosManager? = IAdProvider.insOrNull()?.getAdPosManager(activity, adSlotType = "ad_type_reward")

    var lastInsertAdPageIndex: Int = -1 // 上次插入广告的页面索引
    //插入到信息流中的广告位置
    val insertedAdPositionMap = mutableMapOf<Int, Boolean>()
    //已经显示的广告位置
    val visibleAdPositionList = mutableListOf<Int>()
    //插入到信息流中的广告数据
    private val insertedAdItemsMap: MutableMap<Int, VodItem> = mutableMapOf<Int, VodItem>()

    // 当前showAd对象
    var showAdRunnable: ShowAdRunnable? = null

    // --------------------- 广告相关 -------------------------

    //获取某部短剧的各种缓存数据
    /**
     * 存储剧集信息的映射表，键是短剧PlayId，值是集数信息
     */
    val episodesInfoMap = HashMap<String, PlayInfoPageData>()

    //播完推荐页的业务
    private var playEndRecommendLoading = false
    /**
     * Holds the single play-end recommendation. triggerEndRecommend fills it, and
     * removeItemByPosition sets it back to null.
     */
    private val playEndRecommendLiveData = MutableLiveData<PlayEndRecommendBean>()

    /** 当前页面数据源 包含广告位 */
    val dataSourceWithAD: MutableLiveData<List<VodItem>>

    /**
     * Info of the play shown in the selection dialog; posted when menuEpisodesId changes to a
     * cached play, or when a request for that play finishes.
     */
    private val _menuEpisodesData = MutableLiveData<PlayInfoPageData?>()
    // 当前播放的分集
    override val curVideoInfo = Transformations.map(_menuEpisodesData) {
        return@map curVideoInfoData(it)
    }
    /**
     * The pages are built from _dataSource, not from the mediator. They are rebuilt on every
     * emission of that source.
     */
    override val dataOriginal =
        Transformations.map(_dataSource) {
            return@map dataOriginalPages(it)
        }

    /**
     * Cleared on ad_show and set on ad_close. The reward checks act only while it is true.
     */
    var isVideoClose = false

    //正在解锁的选集序号
    /**
     * Orders currently being unlocked. Keyed by order alone, so the same order from two play ids
     * counts as one entry. Unlock tasks change it from worker threads while the main thread adds
     * and observers read it, so it is a concurrent set.
     */
    internal val _unlockingOrders: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    /**
     * Publishes the live set object itself, not a copy, so observers read its current contents;
     * each change posts it again to wake them.
     */
    val unlockingOrdersLiveData = MutableLiveData<Set<Int>>(_unlockingOrders)

    /**
     * Separate repository bound to the end-recommendation path, used only by triggerEndRecommend.
     */
    private val endRecommendRepository = FeedRepository("/bookstore/short_play/recommend/end/v2")
    /**
     * Play whose unlock state refreshUnlockStyle checks; set by initPendingData or
     * setCurrentPlayId.
     */
    private var currentPlayId: String = ""
    /**
     * Page data per play id, keyed by page number from PageComputeHelper. getBuyEpisodes reads the
     * following episodes from it and stops as soon as a page is missing.
     */
    var playIdForPageData = HashMap<String, HashMap<Int, PlayInfoPageData>>()

    /**
     * Chain id per play id, sent with episode and purchase requests. The recommendation code adds
     * the recommended play's entry, and setChainIds replaces the whole map.
     */
    var chainIds = HashMap<String, String>()
        private set

    /** Whether the page opens the report sheet by itself on its next resume. */
    var reportSheet = false

    /** The play the report sheet names. */
    var shortPlayData: ShortPlayData? = null

    /** The parameters the page was entered with, for tracking. */
    fun getEnterPageParams(): Map<String, String> = mapOf("from" to dataForm)

    fun getPageName(): String = "播放页"

    /** 当前播放分集ID */
    var currentVideoSort = 1
        private set

    /**
     * Episode numbers treated as being bought. checkBuyEpisodes refuses a model whose order is in
     * it; buyEpisodes removes the bought ids on success and clears the set on any error.
     */
    var buyingEpisodes = HashSet<Int>() // 待购买集数
        private set

    init {

        // 初始化 账户属性变化监听器
        account().addAccountPropertyChangedListener(accountPropertyChangedListener)

        // This is _dataSource itself, not the dataSource mediator, so the end-recommend item is
        // added only to dataSource.
        dataSourceWithAD = _dataSource

        // Each new instance clears the remote speed at construction and keeps the user's. Because
        // the flow is shared, this replaces the replayed state for every collector, including those
        // of other instances.
        viewModelScope.launch {
            updateSpeedConfigUiState()
        }
    }

    /**
     * Buys the listed episodes through the base class launch helper. On an HTTP error the whole
     * buying set is cleared first. The state-mismatch codes refetch the episodes through
     * requestEpisodesFromBuy, the low-balance code goes to the error callback, and every HTTP
     * error is reported with the play id and ids. A failure that is not an HttpException returns
     * before any of this, so it is neither handled nor reported.
     */
    private fun buyEpisodes(
        playId: String,
        episodeIds: ArrayList<Int>,
        price: Int,
        error: (x: Int) -> Unit = {},
    ) {
        launch(
            block = {
                feedRepository.buyEpisodes(
                    URL_BUY_EPISODES,
                    playId,
                    price,
                    episodeIds
                )
            },
            success = {
                episodeIds.forEach { episodeId -> buyingEpisodes.remove(episodeId) }
            },
            error = {
                buyingEpisodes.clear()
                val code = (it as? HttpException)?.code ?: return@launch
                when (code) {
                    ERROR_CODE_VIP_NOT_BUY, ERROR_CODE_PRICE_NOT_EQUAL, ERROR_CODE_HAS_BUY_CHAPTER -> {
                        requestEpisodesFromBuy(playId, episodeIds, code, error)
                    }

                    ERROR_CODE_ACCOUNT_NOT_ENOUGH -> {
                        //账户不够，走充值流程
                        error.invoke(code)
                    }
                }
                PlayBuyErrorTech(
                    code.toString(),
                    (it as? HttpException)?.message ?: "",
                    playId,
                    episodeIds.toString()
                ).report()
            },
        )
    }

    /**
     * Buys one episode at its listed price once an account is available. The id is parsed from
     * collectionInfo.id and becomes 0 when it is not a number, and the play comes from bookId. The
     * account passed to the callback is not compared with the price; a low balance comes back as
     * the server's error code.
     */
    private fun checkBuyEpisodes(videoModel: ExternalVideoModel) {
        if (buyingEpisodes.contains(videoModel.collectionInfo?.order)) {
            //购买中不允许重复发起
            return
        }

        requestVirtualAccount {
            buyEpisodes(
                playId = videoModel.collectionInfo?.bookId ?: "",
                episodeIds = arrayListOf(videoModel.collectionInfo?.id?.toIntOrNull() ?: 0),
                price = videoModel.price
            )
        }
    }


    // Once every episode is loaded, the play-end recommendation is appended to the list
    override val dataSource: LiveData<List<VodItem>> by lazy {
        // Mirrors _dataSource and adds playEndRecommendLiveData's value at the end once the list
        // covers totalCount. The size counts every item, ads included, so with totalCount 20 a
        // list of 20 items gains the recommendation as item 21.
        val dataSource = MediatorLiveData<List<VodItem>>()
        dataSource.addSource(_dataSource) { list ->
            if (list.isNullOrEmpty()) {
                dataSource.value = list
            } else if (list.size >= totalCount) {
                dataSource.value = list + listOfNotNull(playEndRecommendLiveData.value)
            } else {
                dataSource.value = list
            }
        }
        // When the recommendation changes, its chain id is recorded first, so requests for the
        // recommended play carry it. A null bean, as set by removeItemByPosition, makes
        // listOfNotNull add nothing, which takes the recommendation out. A list shorter than
        // totalCount is left as it was.
        dataSource.addSource(playEndRecommendLiveData) { bean ->
            bean?.list?.getOrNull(0)?.let { recommend ->
                recommend.id?.toInt()?.let { id ->
                    chainIds[id.toString()] = recommend.chainId
                }
            }
            val current = _dataSource.value
            if (current.isNullOrEmpty()) {
                dataSource.value = emptyList()
            } else if (current.size >= totalCount) {
                dataSource.value = current + listOfNotNull(playEndRecommendLiveData.value)
            }
        }
        dataSource
    }

    /**
     * Linear search of the cached videos of one play; null when the play is not cached or no video
     * has that order.
     */
    private fun findVideoModelByOrder(playId: String, order: Int): VideoModel? {
        val playInfoPageData = getPlayInfoPageData(playId)
        for (i in playInfoPageData?.videos ?: return null) {
            if (i.collectionInfo?.order == order) {
                return i
            }
        }
        return null
    }

    /**
     * Picks the episode plus up to two following orders that fit within totalMoney; nothing is
     * picked when the episode is playable and has a URL. Prices add up for each later order that
     * is not playable, and an order joins only while the running total stays within totalMoney.
     * With prices 10, 15 and 20 and 30 coins, the total reaches 25, so the second joins, then 45,
     * so the third does not. The first episode's own price is counted but not checked.
     */
    internal fun getBuyEpisodes(
        videoModel: ExternalVideoModel,
        totalMoney: Int
    ): ArrayList<ExternalVideoModel> {
        val externalVideoModels = arrayListOf<ExternalVideoModel>()

        if (videoModel.canPlay != 1 || videoModel.url.isNullOrEmpty()) {
            val playId = videoModel.collectionInfo?.playId ?: return externalVideoModels
            var orderNew = videoModel.collectionInfo?.order ?: return externalVideoModels
            externalVideoModels.add(videoModel)
            var price = videoModel.price
            // The loop ends past the play's current count, and the whole search returns as soon as
            // a needed page is not in playIdForPageData.
            for (step in 0 until 2) {
                orderNew++
                if (orderNew > videoModel.collectionInfo?.currentCount!!) {
                    break
                }
                val page = PageComputeHelper.getPage(orderNew)
                val playInfoPageData =
                    playIdForPageData.get(playId)?.get(page) ?: return externalVideoModels
                val order = orderNew
                playInfoPageData.videos?.forEach {
                    if (it is ExternalVideoModel && it.collectionInfo?.order == order && it.canPlay != 1) {
                        price += it.price
                        if (price <= totalMoney) {
                            externalVideoModels.add(it)
                        }

                    }
                }
            }
        }
        return externalVideoModels

    }

    private fun cantBuyNeedUnlock(it: ExternalVideoModel): Boolean {
        return it.canPlay==1
    }

    /**
     * Collects the next needUnLockNum episodes that are not yet playable. The index i checks order
     * i + 1, so orders startOrder + 1 to totalCount + 1 are scanned. With startOrder 3 and need 2,
     * when order 4 is playable and 5 and 6 are not, the result is 5 and 6. Orders not in the cache
     * are skipped, and a need of zero or less returns an empty list.
     */
    internal fun getNeedUnlockVideoModels(
        playId: String,
        startOrder: Int,
        totalCount: Int,
        needUnLockNum: Int
    ): List<ExternalVideoModel> {
        val externalVideoModels = mutableListOf<ExternalVideoModel>()
        if (needUnLockNum > 0) {
            var count: Int = 0
            for (i in startOrder..totalCount) {
                val it = findVideoModelByOrder(playId, i + 1) as? ExternalVideoModel ?: continue
                if (cantBuyNeedUnlock(it)) {
                    continue
                }
                count++
                externalVideoModels.add(it)
                if (count == needUnLockNum) {
                    break
                }
            }
        }
        return externalVideoModels
    }

    private fun cantBuyPrepareUnlock(it: ExternalVideoModel): Boolean {
        return it.canPlay==1
    }
    /**
     * Chooses up to prepareUnlock following episodes that the balance can pay for, in order.
     * Playable or uncached episodes are passed over, but the first unaffordable one ends the
     * search: with balance 25 and prices 10, 10 and 10, two are chosen. A prepareUnlock of 0 gives
     * an empty range and an empty list.
     */
    internal fun getPrepareUnlockVideoModels(
        playId: String,
        startOrder: Int,
        balance: Int,
        prepareUnlock: Int
    ): List<ExternalVideoModel> {
        val externalVideoModels = mutableListOf<ExternalVideoModel>()
        var balance = balance
        for (i in 1..prepareUnlock) {
            val it = findVideoModelByOrder(playId, startOrder + i) as? ExternalVideoModel ?: continue
            if (cantBuyPrepareUnlock(it)) {
                continue
            }
            if (balance < it.price) {
                break
            }
            balance -= it.price
            externalVideoModels.add(it)
        }
        return externalVideoModels
    }

    /**
     * Shows each edge shadow only while the tab strip can still scroll that way; only
     * canScrollHorizontally decides, and the scroll offsets play no part.
     */
    private fun onTabScrollChanged(
        tabShadowLeft: View,
        tabShadowRight: View,
        layout: ScrollTabLayout,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {

        if (layout.canScrollHorizontally(-1)) {
            tabShadowLeft.visible()
        } else {
            tabShadowLeft.gone()
        }

        if (layout.canScrollHorizontally(1)) {
            tabShadowRight.visible()
        } else {
            tabShadowRight.gone()
        }

    }


    /**
     * Restores the ads that insertVodItem placed, putting each cached ad right after the episode
     * whose order it is keyed by. Placeholders are not ExternalVideoModel, so an ad keyed to an
     * episode that is still a placeholder is left out of that rebuild. With no cached ads the
     * input list is returned as is.
     */
    private fun mergeAdsIntoList(videos: List<VodItem>): List<VodItem> {
        if (insertedAdItemsMap.isEmpty()) {
            return videos
        }

        val resultVideos = mutableListOf<VodItem>()

        videos.forEach { video ->
            // 添加原始视频
            resultVideos.add(video)

            // 如果当前视频的 order 在广告映射中存在，则在其后插入广告
            val episodesOrder = (video as? ExternalVideoModel)?.episodesOrder
            if (episodesOrder != null && episodesOrder in insertedAdItemsMap) {
                insertedAdItemsMap[episodesOrder]?.let { adItem ->
                    resultVideos.add(adItem)
                }
            }
        }

        return resultVideos
    }

    /**
     * Refetches the episodes of a failed purchase. The first value is the start and the largest
     * value the end, so ids 12, 10 and 15 request 12 to 15, with the play's chain id sent along.
     * The result goes to showBuyErrorOnMain and a failure to showBuyEpisodesErrorOnMain, each
     * launched in viewModelScope with the original code.
     */
    private fun requestEpisodesFromBuy(
        collectionPlayId: String,
        itemIds: ArrayList<Int>,
        buyErrorCode : Int = 0,
        errorBlock: (Int) -> Unit = {}
    ) {
        val startOrder = itemIds[0]
        var endOrder = startOrder
        val chainId: String? = chainIds.get(collectionPlayId)

        itemIds.forEach {
            endOrder = endOrder.coerceAtLeast(it)
        }
        LOG.D("EpisodesDetailsFeedViewModel", "requestEpisodesFromBuy startIndex =$startOrder endIndex=$endOrder")

        launch(block = {
            fetchEpisodesFromBuy(collectionPlayId, startOrder, endOrder, chainId)
        }, success = {
            viewModelScope.launch {
                showBuyErrorOnMain(it, errorBlock, buyErrorCode)
            }
        }, error = {
            viewModelScope.launch {
                showBuyEpisodesErrorOnMain(itemIds, errorBlock, buyErrorCode)
            }
        })
    }

    /**
     * 购买失败后重新拿到的剧集替换列表中的同集数据；仍不能播放时把错误码交给调用方
     */
    internal fun showBuyError(data: PlayInfoPageData?, onError: ((Int) -> Unit)?, errorCode: Int) {
        val videos = data?.videos.orEmpty()
        // Replaces items in a copy of the current list, matching by play id and order; returned
        // episodes that are not in the list are ignored. Setting value directly requires the main
        // thread.
        val list = _dataSource.value?.toMutableList()
        if (list != null && videos.isNotEmpty()) {
            videos.forEach { video ->
                val index = list.indexOfFirst {
                    it is IEpisodesItemData && it.episodesPlayId == video.collectionInfo?.playId &&
                        it.episodesOrder == video.collectionInfo?.order
                }
                if (index >= 0) list[index] = video
            }
            _dataSource.value = list
        }
        // The error code goes out when nothing came back or when any returned episode is still not
        // playable: with canPlay values 1 and 0, the caller still gets the code.
        if (videos.isEmpty() || videos.any { (it as? ExternalVideoModel)?.canPlay != 1 }) {
            onError?.invoke(errorCode)
        }
    }

    /**
     * 购买失败后重新请求剧集也失败：把错误码交给调用方
     */
    internal fun showBuyEpisodesError(episodeIds: ArrayList<Int>?, onError: ((Int) -> Unit)?, errorCode: Int) {
        LOG.E("EpisodesDetailsFeedViewModel", "requestEpisodesFromBuy failed episodeIds=$episodeIds code=$errorCode")
        onError?.invoke(errorCode)
    }


    /*** 重置支付标记 */
    private fun CoroutineScope.resetPayFlag() {
        // Cancels the polling coroutine this runs in. The rest of the current iteration still
        // runs, and the loop stops at the next delay, which throws the cancellation.
        cancel()
        this@EpisodesDetailsFeedViewModel.isPaySuccess = null
        this@EpisodesDetailsFeedViewModel.orderBean = null
    }

    // Polls the order status up to five times, once a second, while the page is resumed.
    fun startPollingOrderStatus() {
        pollingOrderStatusJob?.cancel()
        // The order is captured once, so a later setOrderBean does not change what this loop
        // queries; with no order nothing is started.
        val tempOrderBean = orderBean ?: return
        pollingOrderStatusJob =
            viewModelScope.launch(Dispatchers.IO) {
                for (count in 0 until 5) {
                    // An iteration while the page is paused only waits, so pausing uses up
                    // attempts. With isPaySuccess still null, a resumed iteration also just waits.
                    if (isPageOnResume) {
                        if (isPaySuccess == true) {
                            val status =
                                feedRepository.checkOrderStatus(tempOrderBean)
                            LOG.D(
                                "EpisodesDetailsFeedViewModel",
                                "startPollingOrderStatus orderId=${tempOrderBean.order_id} status=$status",
                            )
                            // paySuccess runs on the IO dispatcher here, whereas handleVipOrder
                            // calls the same callback on the main thread.
                            if (status?.success == 1) {
                                paySuccess?.invoke()
                                resetPayFlag()
                            }
                        } else if (isPaySuccess == false) {
                            ToastUtil.centerShow("支付失败：$payFailReason")
                            KocPayTechTrace(
                                payFailCode.orEmpty(),
                                payFailReason.orEmpty(),
                            ).report()
                            resetPayFlag()
                        }
                        // After the fifth attempt the flags are reset even without an answer, so a
                        // later resume starts nothing until a new order is set.
                        if (count == 4) {
                            resetPayFlag()
                        }
                    }
                    delay(1000)
                    LOG.D("EpisodesDetailsFeedViewModel", "startPollingOrderStatus count=$count")
                }
            }
    }

    /**
     * [startOrder] 起始下标 1
     * [endOrder] 到第几个
     */
    internal suspend fun suspendRequestPlayVideos(
        playId: String,
        startOrder: Int,
        endOrder: Int
    ) {
        LOG.D("EpisodesDetailsFeedViewModel", "【短剧】【feed】请求剧集列表 playId=$playId startIndex=$startOrder endIndex=$endOrder")
        _loadMoreEventFlow.emit(RequestEvent.Loading("loading"))
        val episodesModel = episodesInfoMap[playId]
        // The end is clamped to the cached episode count, or left as asked when the play is not
        // cached yet. Asking for 21 to 40 of a 32-episode play sends end_id 32 and marks
        // placeholders 21 to 32 as loading.
        val endIndex = episodesModel?.current_count ?: Int.MAX_VALUE
        val realEndIndex = min(endOrder, endIndex)
        updateDataSourcePlaceholderStatus(
            playId,
            startOrder,
            realEndIndex,
            EpisodesItemPlaceholderData.Type.Loading
        )

        var chainId = chainIds[playId]
        LOG.I("zjj_track", "requestPlayVideos  获取剧集列表 chainId: ${chainId}")

        val queryParam = HashMap<String, String>()
        queryParam["play_id"] = playId
        queryParam["start_id"] = startOrder.toString()
        queryParam["end_id"] = realEndIndex.toString()

        // 是否是投放场景
        kotlin.runCatching {
            // Any exception from the hoist provider is swallowed, which leaves launch_false_start
            // out of the request. Otherwise it is 1 only when the provider's play id matches this
            // play.
            val hoistService = IHoistProvider.insOrNull()
            queryParam["launch_false_start"] = if (hoistService?.getToufangOpenPlayerId() == playId) "1" else "0"
        }

        val beforeReqTime = SystemClock.uptimeMillis()
        runCatching {
            feedRepository.getEpisodesVideoItems(queryParam, chainId)
        }.onSuccess {
            // The returns inside onSuccess leave the whole function, because onSuccess is inline.
            // A null body and an empty video list emit different error codes, and the speed state
            // is updated before the empty check.
            if (it == null) {
                _loadMoreEventFlow.emit(RequestEvent.Error(dataSource.value.isNullOrEmpty(), -10000, "接口请求成功，但没有返回剧集数据", null, SystemClock.uptimeMillis() - beforeReqTime))
                return
            }
            // 解析多倍速相关信息并更新到状态中
            val videos = it.videos
            val multipleSpeed = it.multiple_speed
            isNeedTrackSpeedInfo = true
            // The speed config is read from the shared replay cache, so the user's chosen speed
            // survives while the server's speed options are replaced.
            val currentState = _uiState.replayCache.firstOrNull() ?: UIState()
            val userSpeed = currentState.speedConfig.user
            val newSpeedConfig = UIState.SpeedConfig(SpeedState.from(multipleSpeed), userSpeed)
            _uiState.emit(
                currentState.copy(
                    speedConfig = newSpeedConfig
                )
            )
            if (videos.isNullOrEmpty()) {
                _loadMoreEventFlow.emit(RequestEvent.Error(dataSource.value.isNullOrEmpty(), -10001, "接口请求成功，但返回剧集列表为空", null, SystemClock.uptimeMillis() - beforeReqTime))
                return
            }
            _loadMoreEventFlow.emit(RequestEvent.Success(dataSource.value.isNullOrEmpty(), false, videos, SystemClock.uptimeMillis() - beforeReqTime))

            // 合并服务器剧集：以 order 为键覆盖/新增，避免重复
            val sourceActual = episodesInfoMap[playId]?.videos.let { it ?: emptyList() } + videos
            val fromServerMap: MutableMap<Int, VideoModel> = mutableMapOf()
            sourceActual.forEach { model ->
                val order = model.collectionInfo?.order ?: -1
                fromServerMap[order] = model
            }

            val updatedModel = it.copy(videos = fromServerMap.values.toList())
            episodesInfoMap.put(playId, updatedModel)
            totalCount = updatedModel.current_count ?: 0

            if (menuEpisodesId == playId) {
                _menuEpisodesData.postValue(updatedModel)
            }
            val allCount = it.current_count ?: 0
            // The list has current_count slots, each filled with the video of that order or else a
            // placeholder. With 5 episodes and orders 1, 2 and 4 known, the list is 1, 2,
            // placeholder 3, 4, placeholder 5. A video keyed -1 gets no slot.
            val sourceData: MutableList<VodItem> = ArrayList(allCount)
            for (i in 0 until allCount) {
                // 优先使用接口侧真实数据，缺失的用占位符填充
                val merged = fromServerMap[i + 1] ?: EpisodesItemPlaceholderData(playId, i + 1)
                sourceData.add(merged)
            }
            // postValue keeps only the latest pending value, so this list replaces the
            // loading-placeholder list posted at the start if that one has not been dispatched
            // yet.
            _dataSource.postValue(mergeAdsIntoList(sourceData))
            retryTime = 0
        }.onFailure {
            run {
                val code = when (it) {
                    is HttpException -> it.code
                    else -> -1
                }
                // Only an HttpRequestException while the network is up is retried, at once and at
                // most twice in a row. Anything else marks the placeholders of the range as errors
                // and emits an error event carrying the HTTP code, or -1 for other exceptions.
                if (it !is HttpRequestException || !Util.isNetWorkAvailable(
                        ContextUtils.getContext()
                    ) || retryTime >= 2
                ) {
                    //仅上报接口出问题的链接
                    if (it is HttpParseException) {
                        // Only parse errors reach the crash monitor, tagged with the URL, code,
                        // message, entry source and all query parameters.
                        val tags = hashMapOf(
                            "url" to "${it.request?.url}",
                            "code" to "${code}",
                            "msg" to "${it.message}",
                            "from" to dataForm
                        )
                        tags.putAll(queryParam)

                        // 设置上报标签
                        try {
                            MonitorCrashProvider.INSTANCE?.addTags("from", dataForm)
                            MonitorCrashProvider.INSTANCE?.addTags("code", "${code}")
                            MonitorCrashProvider.INSTANCE?.addTags("play_id", playId)
                        } catch (e: Throwable) {
                        }
                        IMonitorCrash.insOrNull()
                            ?.reportCustomErr("剧集接口报错", "player", it, tags)
                    }
                    updateDataSourcePlaceholderStatus(
                        playId,
                        startOrder,
                        realEndIndex,
                        EpisodesItemPlaceholderData.Type.Error
                    )
                    _loadMoreEventFlow.emit(RequestEvent.Error(dataSource.value.isNullOrEmpty(), code, it.message ?: "", it as? Exception, SystemClock.uptimeMillis() - beforeReqTime))
                } else {
                    retryTime++
                    LOG.E("eva_net", "retry suspendRequestPlayVideos $retryTime")
                    suspendRequestPlayVideos(playId, startOrder, endOrder)
                }
            }
        }
    }

    /**
     * 当前广告解锁的集数
     */
    private fun unlockCountByAd(unlockStyle: Int): Int {
        // Local compliance and the normal style both give 0. Otherwise the count is the remaining
        // views of the close-cashier ad task.
        if (IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() == true) return 0 //本地合规流程下不可广告解锁
        if (unlockStyle == UnlockStyle.NORMAL.value) {
            return 0
        }
        return adRemainNumFromTask
    }

    /**
     * 通过观看广告解锁剧集
     *
     * @param videoModel 视频模型。
     * @param adSubTaskItem 广告任务子任务项，可为null。
     */
    private fun unlockEpisodesByAdReward(videoModel: ExternalVideoModel, adSubTaskItem: SubTaskItem?) {
        // 获取剧集的PlayId
        val playId = videoModel.collectionInfo?.playId ?: return
        // 获取剧集在播放中的顺序
        val order = videoModel.collectionInfo?.order ?: return
        // 当前赠送次数
        val currentUnLockCount: Int = videoModel.collectionInfo?.currentCount ?: 0
        // 检查是否已经在解锁中，以防止重复执行
        if (_unlockingOrders.contains(order)) {
            LOG.D(
                "EpisodesDetailsFeedViewModel",
                "【解锁】【短剧】【feed】【$order】剧集正在解锁中，不要重复执行"
            )
            return
        }

        // 标记剧集为正在解锁中
        _unlockingOrders.add(order)
        // 更新LiveData，通知观察者数据已经变化
        unlockingOrdersLiveData.postValue(_unlockingOrders)

        // 启动一个IO协程
        launch(Dispatchers.IO) {
            // The order was marked before launching, so a second call arriving while this runs
            // returns at the check above. The episode count is read on the calling thread and
            // passed in.
            unlockEpisodesByAdRewardBlock(videoModel, order,
                playId, adSubTaskItem, currentUnLockCount)
        }
    }

    /**
     * 通过视频解锁奖励的方式来解锁剧集
     *
     * <p>这个函数会根据提供的视频模型来决定是否可以通过视频解锁奖励来解锁相应的剧集。
     * 它首先检查视频模型中是否包含有效的 PlayId 和 Order，然后检查是否有其他线程正在处理相同的解锁请求。</p>
     *
     * @param videoModel 一个包含剧集信息的视频模型，包括 PlayId 和 Order
     */
    internal fun unlockEpisodesByVideoUnlockReward(videoModel: ExternalVideoModel) {
        // 尝试从视频模型中获取 PlayId，如果获取不到则直接返回
        val playId = videoModel.collectionInfo?.playId ?: return
        // 尝试从视频模型中获取 Order，如果获取不到则直接返回
        val order = videoModel.collectionInfo?.order ?: return
        // 当前赠送次数
        val currentUnLockCount: Int = videoModel.collectionInfo?.currentCount ?: 0

        // 检查当前是否已经有处理相同剧集解锁请求的任务在进行中
        if (_unlockingOrders.contains(order)) {
            LOG.D(
                "EpisodesDetailsFeedViewModel",
                "【解锁】【短剧】【feed】【$order】剧集正在解锁中，不要重复执行"
            )
            return
        }

        // 将当前处理的 Order 添加到进行中的解锁列表中
        _unlockingOrders.add(order)
        // 发布当前进行中的解锁列表给订阅者
        unlockingOrdersLiveData.postValue(_unlockingOrders)

        // 获取视频解锁奖励的数量
        val rewardNum =
            videoUnlockRewardManager.giftAmount + videoUnlockRewardManager.extraAmount

        // 启动一个新的协程来处理解锁逻辑
        launch(Dispatchers.IO) {
            // 执行解锁操作
            unlockEpisodesByVideoUnlockRewardBlock(videoModel, order,
                playId, rewardNum, currentUnLockCount)
        }
    }

    /**
     * 更新数据源中指定短剧、指定集数范围内占位符的状态。
     * 只有状态发生变化时才更新数据源。
     */
    private fun updateDataSourcePlaceholderStatus(
        playId: String,
        startOrder: Int,
        endOrder: Int,
        status: EpisodesItemPlaceholderData.Type
    ) {
        // Works on value, not on a pending postValue, so placeholders posted but not yet
        // dispatched are not seen. Only placeholders of this play inside the range whose type
        // differs are copied; loaded episodes are left alone.
        val list = _dataSource.value?.toMutableList() ?: return
        var changed = false
        val newList = list.map { item ->
            if (item is EpisodesItemPlaceholderData && item.episodesPlayId == playId
                && item.episodesOrder in startOrder..endOrder && item.type != status
            ) {
                changed = true
                item.copy(type = status)
            } else {
                item
            }
        }
        if (changed) {
            _dataSource.postValue(newList)
        }
    }

    /**
     * 从指定集数开始，按试看集数请求剧集列表。
     */
    internal suspend fun updateTryEpisodesList(playId: String, startOrder: Int) {
        // 试看剧集数量，未配置时默认10集
        val trialNum = IMainProvider.insOrNull()?.appStrategyConfig?.trialPreviewEpisodesNum ?: 10
        // With the default of 10 and a start of 5, the end order is 15; suspendRequestPlayVideos
        // then clamps it to the play's count.
        suspendRequestPlayVideos(playId, startOrder, trialNum + startOrder)
    }

    /**
     * 激励广告关闭后，根据是否获得奖励解锁剧集，并更新剩余看广告次数和解锁方式。
     */
    fun checkUnlockEpisodesByAdReward(
        ad: IAdEntity?,
        videoModel: ExternalVideoModel,
        adTask: ADTaskInfo?,
        adSubTaskItem: SubTaskItem?
    ) {
        LOG.D("EpisodesDetailsFeedViewModel", "isVideoClose:$isVideoClose isRewardSuccess:$isRewardSuccess")
        // Nothing happens unless ad_close has set isVideoClose, so the outcome depends on what
        // isRewardSuccess holds at that moment.
        if (isVideoClose) {
            var toastMsg = "解锁成功，已为你解锁${giftAmount}集短剧 "
            if (isRewardSuccess) {
                isPrepareUnlock = true
                CYAdSDK.reportRewardToYouSuccess(ad, null)
                ITaskProvider.insOrNull()?.updateAdShowTimes(adTask)
                unlockEpisodesByAdReward(videoModel, adSubTaskItem)
                emitEpisodesEvent(EpisodesAdUnlockSuccessEvent(videoModel))
            } else {
                isPrepareUnlock = false
                toastMsg = "解锁失败，看完广告可解锁"
                LOG.D("EpisodesDetailsFeedViewModel", "reportRewardToYouFail")
                CYAdSDK.reportRewardToYouFail(ad, null)
                // The fail event goes out once per first try: isTryUnlockAdFirst is cleared here
                // and set again only by unlockEpisodesByAd.
                if (isTryUnlockAdFirst) {
                    emitEpisodesEvent(EpisodesAdUnlockFailEvent(videoModel))
                    isTryUnlockAdFirst = false
                }
            }
            launch(Dispatchers.Main) {
                showAdRewardToast(toastMsg,
                    videoModel, adTask)
            }
            rewardVideoNum.postValue(ITaskProvider.insOrNull()?.getAdRemainNum(adTask))
            ITaskProvider.insOrNull()?.let { provider ->
                val adRemainNum = provider.getAdRemainNum(adTask)
                // value still holds the count from before this call, because the posts above are
                // applied later on the main thread. A count that was 0 and is now 3 therefore
                // triggers an exposure report for 3.
                if (rewardVideoNum.value == 0) {
                    rewardVideoNum.postValue(adRemainNum)
                    // 剩余次数从0恢复时上报激励曝光
                    if (adRemainNum > 0) {
                        reportRewardExpose(adRemainNum)
                    }
                } else {
                    rewardVideoNum.postValue(adRemainNum)
                }
                // 广告次数用完时，广告解锁方式切换为普通解锁
                if (adRemainNum == 0 && unlockStyleFromServer == UnlockStyle.AD.value) {
                    unlockStyleLiveData.postValue(UnlockStyle.NORMAL.value)
                }
            }
        }
    }

    /**
     * 激励广告关闭后，根据是否获得奖励发放KOC会员时长。
     *
     * @param vipExpireTime 会员时长，单位为秒
     */
    fun checkUnlockKOCVipByAdReward(ad: IAdEntity?, vipExpireTime: Long, videoModel: ExternalVideoModel) {
        LOG.D("EpisodesDetailsFeedViewModel", "isVideoClose:$isVideoClose isRewardSuccess:$isRewardSuccess")
        if (isVideoClose) {
            // The duration is in seconds: 1800 gives 30 minutes in the toast, and integer division
            // drops any remainder, so 90 shows 1.
            val minutes = vipExpireTime / 60
            var toastMsg = "恭喜获得${minutes}分钟会员时长"
            if (isRewardSuccess) {
                isPrepareUnlock = true
                CYAdSDK.reportRewardToYouSuccess(ad, null)
                IMine.insOrNull()?.updatePrivilegeInfo()
                KOCVipKVStorage.saveKOCVipExpireTime(vipExpireTime)
                emitEpisodesEvent(RefreshEpisodesEvent)
                // 保存会员到期的时间戳（毫秒）
                val expireTimeMillis = System.currentTimeMillis() + vipExpireTime * 1000
                // For 1800 seconds this stores the current time plus 1 800 000 ms.
                KOCVipKVStorage.saveKOCVipExpireTime(expireTimeMillis)
            } else {
                isPrepareUnlock = false
                toastMsg = "领取失败，请完成任务领取"
                LOG.D("EpisodesDetailsFeedViewModel", "reportRewardToYouFail")
                CYAdSDK.reportRewardToYouFail(ad, null)
            }
            launch(Dispatchers.Main) {
                showKocVipRewardToast(toastMsg, videoModel)
            }
        }
    }

    private fun showKocVipRewardToast(toastMsg: String, videoModel: ExternalVideoModel) {
        ToastUtil.centerShow(toastMsg)
    }

    /**
     * 清除所有无法播放的剧集项数据，并更新数据源。
     * 该方法遍历所有剧集项，将无法完整播放的剧集项替换为占位符数据对象。
     */
    fun clearAllCantPlayEpisodes() {
        // 遍历所有剧集项，过滤掉无法播放的剧集项
        episodesInfoMap.forEach {
            // The cache drops only videos with canPlay 2, while the list below replaces every
            // video whose canPlay is not 1.
            it.value.videos =
                it.value.videos?.filter { item -> (item as? ExternalVideoModel)?.canPlay != 2 }
        }

        // 检查数据源是否为空，为空直接return
        val list = _dataSource.value?.toMutableList() ?: return
        var needUpdate = false
        // 更新每个无法播放的剧集项为占位符数据对象
        list.forEachIndexed { index, item ->
            val videoModel = item as? ExternalVideoModel
            if (videoModel != null && videoModel.canPlay != 1) {
                list[index] = EpisodesItemPlaceholderData(
                    videoModel.episodesPlayId,
                    videoModel.episodesOrder
                )
                needUpdate = true
            }
        }
        // 在需要更新数据源时，才去更新
        if (needUpdate) {
            _dataSource.postValue(mergeAdsIntoList(list))
        }
    }

    /**
     * 清除所有无法播放的剧集，并重新请求这些剧集。
     * 该方法遍历所有剧集，移除无法播放的项，并重新请求对应集数范围的播放视频列表。
     * @param playId 播放的唯一标识符，用于清除操作和重新请求。
     */
    fun clearAllCantPlayEpisodesAndRefresh(playId: String) {
        // 遍历所有剧集，过滤掉无法播放的剧集项
        episodesInfoMap.forEach {
            it.value.videos =
                it.value.videos?.filter { item -> (item as? ExternalVideoModel)?.canPlay != 2 }
        }
        // 数据源为空则直接返回
        val list = _dataSource.value?.toMutableList() ?: return
        var needRefresh = false
        var startOrder = 0
        var endOrder = 0
        // 遍历数据源，替换无法播放的剧集项
        list.forEachIndexed { index, item ->
            val videoModel = item as? ExternalVideoModel
            if (videoModel != null && videoModel.canPlay != 1) {
                // 0 marks an unset start, so the range runs from the first to the last replaced
                // order in list order. Replacing orders 3 and 7 requests 3 to 7, which refetches
                // the playable orders between them as well.
                if (startOrder == 0) {
                    startOrder = videoModel.episodesOrder
                }
                endOrder = videoModel.episodesOrder
                list[index] = EpisodesItemPlaceholderData(
                    videoModel.episodesPlayId,
                    videoModel.episodesOrder
                )
                needRefresh = true
            }
        }
        // 如果需要刷新，则重新请求播放视频列表
        if (needRefresh) {
            // The list is posted with its ad items still in place, and the episode request then
            // fills the placeholders.
            _dataSource.postValue(list)
            requestPlayVideos(playId, startOrder, endOrder)
        }
    }

    /**
     * 清除所有KOC VIP剧集，并重新请求剧集。
     * 该方法会遍历数据源，将看KOC 标识的剧集更新为占位符实体，并重新请求播放视频列表，以反映这些变化。
     * @param playId 播放的唯一标识符，用于清除操作和重新请求。
     * @param currentShowVideoData 当前展示的剧集，用于确定需要重新请求的批次范围。
     */
    fun clearAllKOCVipEpisodesAndRefresh(playId: String, currentShowVideoData: VodItem?) {
        // 遍历所有剧集，过滤掉无法播放的剧集项
        episodesInfoMap.forEach {
            it.value.videos =
                it.value.videos?.filter { item -> (item as? ExternalVideoModel)?.canPlay != 2 }
        }
        // 数据源为空则直接返回
        val list = _dataSource.value?.toMutableList() ?: return
        var needRefresh = false
        var startOrder = 0
        var endOrder: Int? = null
        // 遍历数据源，替换KOC VIP解锁的剧集项
        list.forEachIndexed { index, item ->
            val videoModel = item as? ExternalVideoModel
            // Selects by unlockType 4 rather than by canPlay, unlike the two methods above.
            if (videoModel != null && videoModel.unlockType == 4) {
                if (startOrder == 0) {
                    startOrder = videoModel.episodesOrder
                }
                endOrder = videoModel.episodesOrder
                list[index] = EpisodesItemPlaceholderData(
                    videoModel.episodesPlayId,
                    videoModel.episodesOrder
                )
                needRefresh = true
            }
        }
        // 如果需要刷新，则重新请求播放视频列表
        // 按每批30集，从当前集所在批次向前逐批重新请求
        if (needRefresh) {
            // Without an episode on screen the method stops here, after the cache has been
            // filtered.
            val currentOrder =
                (currentShowVideoData as? ExternalVideoModel)?.episodesOrder ?: return

            // Batches hold 30 episodes and are walked from the current one back to the first. Each
            // batch that ends at or after the first replaced order is requested from the later of
            // its own start and that order. With current order 65 and first replaced order 40,
            // batch 2 requests 61 to 90, batch 1 requests 40 to 60 and batch 0 is skipped. A
            // current order of 60 also gives batch 2, since 60 / 30 = 2.
            val startOrderBatch = currentOrder / 30
            var tempBatchStart = startOrderBatch

            while (tempBatchStart >= 0) {
                val batchStart = tempBatchStart * 30 + 1
                val batchEnd = batchStart + 29
                // 检查该批次是否包含需要刷新的起始集
                if (startOrder <= batchEnd) {
                    // 批次起始集不早于需要刷新的起始集
                    val adjustedStart =
                        if (startOrder > batchStart) startOrder else batchStart
                    val adjustedEnd =
                        batchEnd  // 直接使用批次结束值

                    // 请求该批次的剧集
                    requestPlayVideos(
                        playId,
                        adjustedStart,
                        adjustedEnd
                    )
                }
                // 递减批次开始
                tempBatchStart--
            }
        }
    }

    val virtualAccountBeanLiveData: LiveData<VirtualAccountBean>
        get() = _virtualAccountBeanLiveData

    /**
     * Exposes the mediator, so the scene sees ads and the recommendation as well.
     */
    override val vodDataSource: LiveData<out List<VodItem>>
        get() = dataSource

    fun getPlayInfoPageData(playId: String): PlayInfoPageData? {
        return episodesInfoMap[playId]
    }

    /**
     * Looked up by task key on each access, so it reflects the provider's current task.
     */
    val kocVipTaskInfo: ADTaskInfo?
        get() = ITaskProvider.insOrNull()?.getAdTaskInfo("pop_ad_vip_time")

    suspend fun getUnsubscribeUserDialogData() = feedRepository.getUnsubscribeUserDialogData()

    /**
     * Creates a VIP order on the IO dispatcher and keeps it for startPollingOrderStatus. The
     * stored callback then runs on the main thread as soon as the order call returns, and the
     * polling loop runs the same callback when a payment is confirmed. A null amount mode starts
     * nothing but still replaces the stored callback.
     */
    fun handleVipOrder(
        playId: String, amountModeBean: AmountModeBean?, orderOrigin: String,
        paySuccess: (() -> Unit)?
    ) {
        this.paySuccess = paySuccess
        amountModeBean?.let {
            launch(Dispatchers.IO) {
                orderBean = feedRepository.postVipOrder(
                    playId, it,
                    orderOrigin
                )
                withContext(Dispatchers.Main) {
                    this@EpisodesDetailsFeedViewModel.paySuccess?.let { it() }
                }
            }
        }
    }

    val closeCashierTaskInfo: ADTaskInfo?
        get() = ITaskProvider.insOrNull()?.getAdTaskInfo("close_cashier_v2")

    val adRemainNumFromTask
        get() = ITaskProvider.insOrNull()?.getAdRemainNum(closeCashierTaskInfo) ?: 0

    /**
     * Takes the item handed over by PlayProgressSync once: the shared slot is cleared before the
     * check, so an item for another play is discarded. A matching item becomes the whole list,
     * marked playable, with its play's count as totalCount.
     */
    fun initPendingData(playId: String) {
        currentPlayId = playId
        val pendingData = PlayProgressSync.pendingVideoItem ?: return
        PlayProgressSync.pendingVideoItem = null
        if (pendingData is ExternalVideoModel &&
            pendingData.episodesPlayId == playId
        ) {
            totalCount = pendingData.collectionInfo?.currentCount ?: 0
            isFromFeed = true
            pendingData.canPlay = 1
            _dataSource.value = listOf(pendingData)
        }
    }

    /**
     * A position equal to the size appends, and a larger one is refused. An ad placed right after
     * an episode is cached under that episode's order, so mergeAdsIntoList puts it back when the
     * list is rebuilt. An ad at position 0 or after a non-episode item is not cached and is not
     * restored.
     */
    override fun insertVodItem(position: Int, adVodItem: VodItem): Boolean {
        val origin = _dataSource.value?.toMutableList() ?: return false
        if (position > origin.size) return false
        //缓存插入广告的分集item
        if (position > 0 && origin.getOrNull(position - 1) is ExternalVideoModel) {
            val order = (origin.getOrNull(position - 1) as ExternalVideoModel).episodesOrder
            order?.let { insertedAdItemsMap[it] = adVodItem }
        }
        origin.add(position, adVodItem)
        _dataSource.postValue(origin)
        return true
    }


    fun getFeedModeInfo(playId: String) {
        launch(Dispatchers.IO) {
            val koc = feedRepository.getFeeModeInfo(playId)
            emitEpisodesEvent(KocAmountEvent(koc))
        }
    }

    fun isAutoUnlock(): Boolean {
        // Reads a stored switch that defaults to true when it has never been set.
        return CommonConfig.getBoolean("autolock", true)
    }

    /**
     * Resolved on each access, so it is the activity on top at call time, which need not be the
     * one the ad managers were created for.
     */
    val activity: Activity
        get() = ActivityStack.getInstance().topActivity

    fun isCurrentItemRecommend(position: Int): Boolean {
        // True only when the item at that position of the mediator list is the recommendation;
        // false when there is no list yet.
        dataSource.value?.get(position)?.let {
            return it is PlayEndRecommendBean
        }
        return false
    }

    /**
     * 某部剧某一集在当前列表中的位置，不在列表中时为 null
     */
    fun getPositionByOrder(playId: String, order: Int): Int? {
        // Positions refer to the mediator list, which includes ad items and the recommendation, so
        // they match the page's own positions.
        return dataSource.value?.indexOfFirst {
            it is IEpisodesItemData && it.episodesPlayId == playId && it.episodesOrder == order
        }?.takeIf { it >= 0 }
    }

    /**
     * 重新请求 vid 所在短剧的某一集，结束后在主线程回调列表里这一集的数据；不强制请求时先用已缓存的数据
     */
    fun startRequestPlayVideos(
        vid: String,
        order: Int,
        forceRequest: Boolean,
        callBack: (Boolean, VodItem?, Throwable?) -> Unit
    ) {
        // The play is found through the list item with this vid, which must also be an
        // IEpisodesItemData. When none matches, the callback runs at once on the calling thread
        // with false.
        val playId = (dataSource.value?.firstOrNull { (it as? VideoModel)?.vid == vid } as? IEpisodesItemData)
            ?.episodesPlayId
        if (playId == null) {
            callBack(false, null, null)
            return
        }
        launch(Dispatchers.IO) {
            val cached = episodesInfoMap[playId]?.videos?.firstOrNull { it.collectionInfo?.order == order }
            // Only this one order is requested, and only when forced or not cached.
            if (forceRequest || cached == null) {
                suspendRequestPlayVideos(playId, order, order)
            }
            withContext(Dispatchers.Main) {
                // The list's own item (a later request may have posted newer ones), so the page puts in the object the list holds.
                val video = _dataSource.value?.firstOrNull { it is ExternalVideoModel && it.episodesPlayId == playId && it.episodesOrder == order }
                // Success means only that an episode of that order is in the list, playable or
                // not; the error argument is null on this path.
                callBack(video != null, video, null)
            }
        }
    }

    /**
     * 移除列表末尾的完播推荐
     */
    fun removeItemByPosition(item: PlayEndRecommendBean?) {
        // Compared by identity, so only the bean currently held is removed, and setting null makes
        // the mediator drop it from the list. It uses value, so it must run on the main thread;
        // triggerEndRecommend can then fetch again.
        if (item != null && playEndRecommendLiveData.value === item) {
            playEndRecommendLiveData.value = null
        }
    }

    fun kocPaySuccess() {
        ToastUtil.centerShow("会员开通成功")
        //1、刷新会员信息
        IMine.insOrNull()?.updatePrivilegeInfo()
        //2、刷新剧集信息
        emitEpisodesEvent(RefreshEpisodesEvent)
    }

    /**
     * The play the picker shows; a new one hands the picker that play's info when its episodes are already loaded
     * (a load after that posts it itself).
     */
    var menuEpisodesId: String? by Delegates.observable(null as String?) { property, oldValue, newValue ->
        LOG.D("EpisodesDetailsFeedViewModel", "menuEpisodesId change oldValue:${oldValue} newValue:${newValue}")
        if (oldValue != newValue) newValue?.let { episodesInfoMap[it] }?.let { _menuEpisodesData.postValue(it) }
    }

    // 加载激励视频广告
    fun loadRewardAd() {
        rewardAdPosManager?.loadAd(ActivityStack.getInstance().topActivity, null)
    }

    // 加载解锁广告
    fun loadUnlockVideoAd() {
        unLockPosManager?.loadAd(ActivityStack.getInstance().topActivity, null)
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the registration in init, so the account stops calling into a cleared view
        // model.
        account().removeAccountPropertyChangedListener(accountPropertyChangedListener)
    }

    /**
     * A purchase retried after recharge goes through checkBuyEpisodes, so an episode already in
     * the buying set is skipped.
     */
    fun rechargeAfter(videoModel: ExternalVideoModel) {
        checkBuyEpisodes(videoModel)
    }

    /**
     * 老用户去刷解锁状态是否是广告还需要根据checkout接口
     */
    fun refreshUnlockStyle() {
        // A play with local unlock info stops early with isUnlockUsr true and leaves the style as
        // it was. Otherwise it switches to the ad style when ad views remain; this method does not
        // switch back to normal, which checkUnlockEpisodesByAdReward does.
        viewModelScope.launch(Dispatchers.IO) {
            isUnlockUsr = false
            val localUnlockInfo = CheckOutRepository.getUnlockInfo(playId = currentPlayId)
            // 已解锁用户，无需再查询解锁方式
            if (localUnlockInfo != null) {
                isUnlockUsr = true
                return@launch
            }
            val checkOutBean =
                CheckOutRepository.getCheckOutInfo(playId = currentPlayId)
            unlockStyleFromServer = (checkOutBean?.unlock_style) ?: 0
            if (unlockCountByAd(unlockStyleFromServer) > 0) {
                LOG.I(
                    "付费点会员激励视频",
                    "老解锁逻辑设置为了AD1111:"
                )
                this@EpisodesDetailsFeedViewModel.unlockStyleLiveData.postValue(UnlockStyle.AD.value)
            }
        }
    }

    /**
     * use coroutine
     */
    fun reportPlayRecord(
        playId: String,
        episodeId: Int,
        episodeName: String,
        order: Int,
        currentCount: Int
    ) {
        launch(Dispatchers.IO) {
            PlayRecordRepository.reportPlayRecord(playId, episodeId, episodeName, order, currentCount)
        }
    }


    fun requestPlayVideos(playId: String, startOrder: Int, endOrder: Int) {
        launch(Dispatchers.IO) {
            suspendRequestPlayVideos(playId, startOrder, endOrder)
        }
    }


    /**
     * for ShortVideoSelectionView
     */
    override fun onClickShortVideoSelectionDialogClose() {
        LOG.D("EpisodesDetailsFeedViewModel", "【短剧】【feed】点击目录的返回按钮")
    }

    override fun onClickShortVideoSelectionDialogTitle() {
        LOG.D("EpisodesDetailsFeedViewModel", "【短剧】【feed】点击目录的短剧名称")
        emitEpisodesEvent(JumpToEpisodesDetailEvent)
    }

    override fun onSceneViewCreated(view: ShortVideoSelectionDialogView) {
        super.onSceneViewCreated(view)
        val tabShadowLeft = view.findViewById<View>(R.id.tab_shadow_left)
        val tabShadowRight = view.findViewById<View>(R.id.tab_shadow_right)
        (view.tabView as? ScrollTabLayout)?.setScrollViewListener { layout, x, y, oldX, oldY ->
            onTabScrollChanged(tabShadowLeft, tabShadowRight, layout, x, y, oldX, oldY)
        }
    }

    override fun onSelectionChanged(pagePosition: Int) {
        LOG.D("EpisodesDetailsFeedViewModel", "【短剧】【feed】目录tab切换")
        // 每个目录tab含30集，取该tab下的第一集
        val startOrder = pagePosition * 30 + 1
        val firstItem = dataSource.value?.firstOrNull {
            (it as? IEpisodesItemData)?.episodesOrder == startOrder
        } as? IEpisodesItemData
        // A tab is loaded only when its first slot is an idle or failed placeholder. Selecting tab
        // 2 checks order 61 and may request 61 to 90, while a tab that is loading or loaded
        // requests nothing.
        if (firstItem is EpisodesItemPlaceholderData) {
            val types = arrayOf(EpisodesItemPlaceholderData.Type.Idle, EpisodesItemPlaceholderData.Type.Error)
            if (firstItem.type in types) {
                LOG.D("EpisodesDetailsFeedViewModel", "【短剧】【feed】当前目录tab下的第一个剧集状态：${firstItem.type}")
                requestPlayVideos(firstItem.episodesPlayId, startOrder, startOrder + 29)
            }
        }
    }

    override fun onSelectionItemClick(playId: String, orderId: Int) {
        LOG.D("EpisodesDetailsFeedViewModel", "【短剧】【feed】目录点击关闭")
        emitEpisodesEvent(JumpToOrderEvent(playId, orderId))
    }

    override fun onShortVideoSelectionDialogDismiss() {
        // Tells the interstitial manager that the selection dialog is no longer shown.
        interstitialAdPosManager?.let { pos ->
            pos.setExtras(Bundle().also {
                it.putBoolean("is_show_dialog", false)// 显示的dialog状态
            })
        }

    }


    fun reportRewardExpose(): Boolean {
        // Without a known remaining count there is no report.
        val num = rewardVideoNum.value ?: return false
        return reportRewardExpose(num)
    }

    fun requestPlayRecord(playId: String, defaultOrder: Int) {
        launch(Dispatchers.IO) {
            PlayRecordRepository.requestPlayRecord(this@EpisodesDetailsFeedViewModel, playId, defaultOrder)
        }
    }

    fun setOrderBean(orderBean: OrderBean?) {
        this.orderBean = orderBean
    }

    fun setCurrentPageData(currentPageData: PlayInfoPageData?) {
        this.currentPageData = currentPageData
    }

    /**
     * Replaces the LiveData object itself, so observers still attached to the old object get no
     * further updates.
     */
    fun setChargeClick(chargeClick: MutableLiveData<Boolean>) {
        this.chargeClick = chargeClick
    }

    /**
     * Replaces the whole set that checkBuyEpisodes and buyEpisodes work on.
     */
    fun setBuyingEpisodes(buyingEpisodes: HashSet<Int>) {
        this.buyingEpisodes = buyingEpisodes
    }

    /**
     * Resuming restarts order polling for any pending order and rechecks the unlock style. onPause
     * only clears the flag, so a running poll keeps counting without querying.
     */
    fun onResume() {
        isPageOnResume = true
        startPollingOrderStatus()
        refreshUnlockStyle()
    }

    fun onPause() {
        isPageOnResume = false
    }

    fun setCurrentPlayId(currentPlayId: String) {
        this.currentPlayId = currentPlayId
    }

    fun setCurrentVideoSort(currentVideoSort: Int) {
        this.currentVideoSort = currentVideoSort
    }

    fun setChainIds(chainIds: HashMap<String, String>) {
        this.chainIds = chainIds
    }

    fun setCloseCashierSubTaskInfo(closeCashierSubTaskInfo: SubTaskItem?) {
        this.closeCashierSubTaskInfo = closeCashierSubTaskInfo
    }

    fun setInterstitialAdPosManager(interstitialAdPosManager: IAdPosManager?) {
        this.interstitialAdPosManager = interstitialAdPosManager
    }

    fun setCurrentVodItem(currentVodItem: (() -> VodItem?)?) {
        this.currentVodItem = currentVodItem
    }

    fun setDataForm(dataForm: String) {
        this.dataForm = dataForm
    }


    /**
     * 只从后端获取一次数据
     */
    fun triggerEndRecommend(playId: String) {
        LOG.D("zjj_track", "triggerEndRecommend playId:$playId, chainIds:$chainIds")
        // The loading flag and an existing recommendation both end the call, so requests do not
        // overlap and a loaded recommendation is not fetched again.
        if (playEndRecommendLoading) return
        if (playEndRecommendLiveData.value != null) {
            return
        }
        playEndRecommendLoading = true
        launch(Dispatchers.Default) {
            try {
                // A thrown error becomes null, and a response that fails the first-item id check
                // is dropped. In both cases nothing is posted, and the flag is cleared so a later
                // call can try again.
                endRecommendRepository.getRecommendData(
                    mutableMapOf(
                        "last_play_id" to playId,
                        "mode" to "ending",
                        "size" to "1"
                    )
                )
            } catch (e: Throwable) {
                null
            }?.takeIf {
                it.list?.getOrNull(0)?.id ?: 0 > 0
            }?.let {
                it.list?.firstOrNull()?.let { model ->
                    LOG.D(
                        "zjj_track",
                        "triggerEndRecommend it.id:${model.id}, name:${model.name}, chainId: ${model.chainId}"
                    )
                    if (model.id != null) {
                        chainIds[model.id.toString()] = model.chainId
                    }
                }
                playEndRecommendLiveData.postValue(it)
            }
            playEndRecommendLoading = false
        }
    }

    /**
     * 调用激励视频广告
     */
    fun unlockEpisodesByAd(videoModel: ExternalVideoModel, isTryClick: Boolean) {
        // The task info is read once, so the callback's close and reward handling use the task the
        // ad was shown for; the subtask is refreshed from it as well.
        val closeCashierTaskInfo = this.closeCashierTaskInfo
        closeCashierSubTaskInfo = closeCashierTaskInfo?.unRewardSubTask
        isTryUnlockAdFirst = isTryClick
        val activity = ActivityStack.getInstance().topActivity
        // The callback is registered before onAdShow is called. ad_show resets the reward and
        // close flags, ad_close runs the unlock check, and ad_over or ad_fail hide the progress
        // bar.
        rewardAdPosManager?.transact(callback = object : Callback {
            override fun onReply(reply: Bundle?, vararg obj: Any?) {
                when (reply?.getString("action")) {
                    "ad_close" -> {
                        isVideoClose = true
                        checkUnlockEpisodesByAdReward(
                            obj[0] as? IAdEntity,
                            videoModel,
                            closeCashierTaskInfo,
                            closeCashierSubTaskInfo
                        )
                    }

                    "ad_reward" -> {
                        viewModelScope.launch(Dispatchers.IO) {
                            onAdRewardUnlock(
                                closeCashierTaskInfo,
                                videoModel,
                                obj
                            )
                        }
                    }

                    "ad_show" -> {
                        isRewardSuccess = false
                        isVideoClose = false
                        isShowRewardAdLiveDate.postValue(true)
                    }

                    "ad_over" -> {
                        isShowProgressBar.postValue(false)
                    }

                    "ad_fail" -> {
                        isShowProgressBar.postValue(false)
                        ToastUtil.centerShow("暂无广告视频可播，请稍后重试")
                    }
                }
            }
        })
        isShowProgressBar.postValue(true)
        rewardAdPosManager?.onAdShow(activity, Bundle().apply {
            putParcelable("ad_task_info", closeCashierTaskInfo)
        })
    }

    /**
     * 解锁时，调用激励视频广告位
     */
    fun unlockEpisodesByVideoUnlock(
        videoModel: ExternalVideoModel,
        feedModeBean: FeedModeBean?,
        isFromRetention: Boolean = false,
        unlockResult: ((Boolean) -> Unit)? = null,
        onAdClose: (() -> Unit)? = null,
        viewTrack: IViewTrack? = null,
        isFromCharge: Boolean = false
    ) {
        // Before each start, the shared reward manager is pointed at this view model's unlock ad
        // slot and at the play's target count, which is 0 when the play is not cached.
        videoUnlockRewardManager.rewardAdPosManager = unLockPosManager
        val playId = videoModel.collectionInfo?.playId ?: ""
        videoUnlockRewardManager.totalCount = getPlayInfoPageData(playId)?.target_count ?: 0
        videoUnlockRewardManager.setViewTrack(viewTrack)
        videoUnlockRewardManager.startVideoUnlock(
            isFromRetention,
            videoModel,
            feedModeBean,
            VideoUnlockAdShown,
            VideoUnlockAdClosed(onAdClose),
            VideoUnlockAdRewarded,
            {
                // This close callback hides the progress bar before passing the close on to the
                // caller.
                isShowProgressBar.postValue(false)
                onAdClose?.invoke()
            },
            onUnlock = VideoUnlockResult(unlockResult, this, feedModeBean),
            isFromChargeParam = isFromCharge
        )
    }

    /**
     * 解锁单集剧集，同一集正在解锁时不重复执行
     */
    fun unlockEpisodesItem(
        videoModel: ExternalVideoModel,
        prepareUnlock: Int = 0,
        launchRechargeWhenInsufficient: Boolean = false,
        fromUserClick: Boolean = false,
        isUserClickCharge: Boolean = false
    ) {
        val playId = videoModel.collectionInfo?.playId ?: return
        val order = videoModel.collectionInfo?.order ?: return
        val price = videoModel.price
        // The order is marked before the task starts, so a second tap returns here; the task
        // removes it again through unlockFinish on each of its return paths.
        if (_unlockingOrders.contains(order)) {
            LOG.D(
                "EpisodesDetailsFeedViewModel",
                "【解锁】【短剧】【feed】【$order】剧集正在解锁中，不要重复执行"
            )
            return
        }
        _unlockingOrders.add(order)
        unlockingOrdersLiveData.postValue(_unlockingOrders)

        launch(Dispatchers.Default) {
            unlockEpisodesItemTask(
                videoModel,
                order,
                playId,
                price,
                isUserClickCharge,
                launchRechargeWhenInsufficient,
                fromUserClick,
                prepareUnlock,
            )
        }
    }

    /**
     * 付费解锁本集：余额够时购买本集及可预解锁的后续剧集，并重新请求这些剧集；余额不够时按调用方式拉起充值
     */
    private suspend fun unlockEpisodesItemTask(
        videoModel: ExternalVideoModel,
        order: Int,
        playId: String,
        price: Int,
        isUserClickCharge: Boolean,
        launchRechargeWhenInsufficient: Boolean,
        fromUserClick: Boolean,
        prepareUnlock: Int,
    ) {
        // A fresh account is preferred; when the request fails, the last posted account is used,
        // and only with neither does the unlock fail.
        val account = IMine.insOrNull()?.requestVirtualAccount()?.getOrNull()
            ?: _virtualAccountBeanLiveData.value
        if (account == null) {
            unlockFinish(EpisodesUnlockFail(playId, listOf(order), "获取账户失败"))
            return
        }
        _virtualAccountBeanLiveData.postValue(account)
        // The balance is total_amount truncated to an integer, 0 when absent.
        val balance = account.total_amount?.toInt() ?: 0
        if (balance < price) {
            LOG.D("EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【$order】余额不足 balance=$balance price=$price")
            unlockFinish(EpisodesUnlockFail(playId, listOf(order), "余额不足"))
            // Recharge takes precedence: either charge flag posts recharge, and only a plain user
            // click without them opens the unlock page.
            if (isUserClickCharge || launchRechargeWhenInsufficient) {
                recharge.postValue(videoModel)
            } else if (fromUserClick) {
                showUnLockPage.postValue(account)
            }
            return
        }
        // 余额够时按预解锁集数顺带购买后续剧集，正在解锁中的剧集不再购买
        val prepareModels = getPrepareUnlockVideoModels(playId, order, balance - price, prepareUnlock)
            .filter { it.collectionInfo?.order !in _unlockingOrders }
        // The budget for extra episodes is the balance left after this one. With 50 coins, price
        // 20, prepareUnlock 3 and next prices 10, 10 and 15, the first two are added and 15
        // exceeds the 10 left. Orders another unlock is already handling are filtered out.
        val prepareOrders = prepareModels.mapNotNull { it.collectionInfo?.order }
        if (prepareOrders.isNotEmpty()) {
            _unlockingOrders.addAll(prepareOrders)
            unlockingOrdersLiveData.postValue(_unlockingOrders)
        }
        val unlockOrders = listOf(order) + prepareOrders
        val buyModels = listOf(videoModel) + prepareModels
        // Ids that are not numbers are dropped from the request, while the summed price still
        // includes their episodes.
        val episodeIds = ArrayList(buyModels.mapNotNull { it.collectionInfo?.id?.toIntOrNull() })
        // Any thrown error ends the unlock with a fail event for every order, prepared ones
        // included, which also frees them.
        try {
            feedRepository.buyEpisodes(URL_BUY_EPISODES, playId, buyModels.sumOf { it.price }, episodeIds)
        } catch (e: Throwable) {
            val code = (e as? HttpException)?.code ?: -1
            PlayBuyErrorTech(code.toString(), e.message ?: "", playId, episodeIds.toString()).report()
            unlockFinish(EpisodesUnlockFail(playId, unlockOrders, e.message ?: ""))
            when (code) {
                ERROR_CODE_ACCOUNT_NOT_ENOUGH -> if (isUserClickCharge || launchRechargeWhenInsufficient) {
                    recharge.postValue(videoModel)
                }
                // 服务端的购买状态与本地不同，重新请求这些剧集
                ERROR_CODE_VIP_NOT_BUY, ERROR_CODE_PRICE_NOT_EQUAL, ERROR_CODE_HAS_BUY_CHAPTER ->
                    suspendRequestPlayVideos(playId, order, unlockOrders.maxOrNull() ?: order)
            }
            return
        }
        justPaid = true
        retryTime = 0
        // The bought range is refetched before the success event, so the new list has been posted
        // by the time listeners hear of the unlock.
        suspendRequestPlayVideos(playId, order, unlockOrders.maxOrNull() ?: order)
        LOG.D("EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【$order】${unlockOrders.joinToString()}解锁成功")
        unlockFinish(EpisodesUnlockSuccess(playId, unlockOrders))
        updateVirtualAccount()
    }


    /**
     * Created on first use through getCurPlayOrder.
     */
    private val curPlayOrderDelegate = lazy { MutableLiveData<Int>() }

    suspend fun unlockFinish(event: EpisodesUnlockEvent) {
        // The event is emitted first; the orders are then removed from the set and the set is
        // posted again.
        _episodesEventFlow.emit(event)
        _unlockingOrders.removeAll(event.orders.toSet())
        unlockingOrdersLiveData.postValue(_unlockingOrders)
    }

    fun unlockKOCVipByAd(videoModel: ExternalVideoModel, fromUserClick: Boolean) {
        val activity = ActivityStack.getInstance().topActivity
        // Holds the rewarded duration in seconds. ad_reward fills it on the IO dispatcher, so an
        // ad_close that is handled first passes 0.
        var vipExpireTime = 0L
        val callback = object : Callback {
            override fun onReply(reply: Bundle?, vararg obj: Any?) {
                when (reply?.getString("action")) {
                    "ad_show" -> {
                        isRewardSuccess = false
                        isVideoClose = false
                        emitEpisodesEvent(KOCDialogCancelEvent)
                    }

                    "ad_reward" ->
                        viewModelScope.launch(Dispatchers.IO) {
                            vipExpireTime = handleAdReward(vipExpireTime, obj, videoModel)
                        }

                    "ad_close" -> {
                        isVideoClose = true
                        checkUnlockKOCVipByAdReward(
                            obj[0] as? IAdEntity,
                            vipExpireTime,
                            videoModel
                        )
                    }

                    "ad_fail" -> {
                        isShowProgressBar.postValue(false)
                        ToastUtil.centerShow("暂无广告视频可播，请稍后重试")
                    }

                    "ad_over" -> {
                        isShowProgressBar.postValue(false)
                    }
                }
            }
        }
        rewardAdPosManager?.transact(callback = callback)
        isShowProgressBar.postValue(true)
        rewardAdPosManager?.let {
            val adShowData = Bundle().apply {
                putParcelable("ad_task_info", kocVipTaskInfo)
            }
            it.onAdShow(activity, adShowData)
        }
    }

    /**
     * 领取KOC会员时长奖励，返回奖励的会员时长（秒）；领取不到时返回传入的时长
     */
    private suspend fun handleAdReward(
        vipExpireTime: Long,
        obj: Array<out Any?>,
        videoModel: ExternalVideoModel
    ): Long {
        val taskInfo = kocVipTaskInfo
        val subTaskInfo = taskInfo?.unRewardSubTask
        val giftInfo = ITaskProvider.insOrNull()?.drawGift(
            taskInfo?.act_id,
            taskInfo?.id,
            subTaskInfo?.id ?: "",
            videoModel.episodesPlayId,
            videoModel.episodesOrder.toString()
        )?.body?.gift_info ?: return vipExpireTime
        // With no provider or no gift info the duration comes back unchanged and no flag is
        // touched. Otherwise the subtask is marked rewarded locally, and the reward counts as
        // successful only when the gift list is not empty.
        subTaskInfo?.localRewarded = true
        isRewardSuccess = giftInfo.isNotEmpty()
        val expireTime = giftInfo.getOrNull(0)?.amount?.toLong() ?: vipExpireTime
        // The check runs here as well as on ad_close and acts only once isVideoClose is true, so
        // when the close came first this call applies the reward with the granted duration.
        checkUnlockKOCVipByAdReward(obj.getOrNull(0) as? IAdEntity, expireTime, videoModel)
        return expireTime
    }

    fun updateCurrentOrder(currentOrder: Int) {
        currentVideoSort = currentOrder
        getCurPlayOrder().postValue(currentVideoSort)
    }


    fun updateUserSpeedState(speed: Float) {
        viewModelScope.launch {
            applyUserSpeed(speed)
        }
    }

    /**
     * After the base class refreshes the URLs, unplayable episodes are turned back into
     * placeholders.
     */
    override suspend fun updateVideoItemUrl(videoItem: VideoModel) {
        super.updateVideoItemUrl(videoItem)
        clearAllCantPlayEpisodes()
    }

    override suspend fun updateVideoItemsUrl(playId: String, startOrder: Int, endOrder: Int) {
        super.updateVideoItemsUrl(playId, startOrder, endOrder)
        clearAllCantPlayEpisodes()
    }

    fun updateVirtualAccount() {
        launch(Dispatchers.IO) {
            IMine.insOrNull()?.requestVirtualAccount()?.getOrNull()?.let {
                _virtualAccountBeanLiveData.postValue(it)
            }
        }
    }

    override fun getCurPlayOrder(): MutableLiveData<Int> {
        return curPlayOrderDelegate.value
    }

    override fun setItemUrl(videoUrl: VideoUrl?) {
    }

    fun setPaySuccess(paySuccess: (() -> Unit)?) {
        this.paySuccess = paySuccess
    }

    override fun loadMore() {

    }

    override fun refresh() {

    }

    override fun getQueryParams(isRefresh: Boolean): Map<String, String>? {
        return null
    }

    /**
     * A pending prepared unlock is consumed here and suppresses this one report. Otherwise a
     * report needs a locally rewarded close-cashier subtask, a positive count and a first gift
     * with an amount: a count of 3 with such a gift reports, a count of 0 does not.
     */
    fun reportRewardExpose(rewardAdTimes: Int): Boolean {
        if (isPrepareUnlock) {
            isPrepareUnlock = false
            return false
        }
        val closeCashierSubTaskInfo = closeCashierSubTaskInfo
        if (closeCashierSubTaskInfo?.isLocalRewarded() != true) {
            return false
        }

        val amount = rewardAdTimes > 0 && closeCashierSubTaskInfo?.giftInfo?.let { giftInfo ->
            giftInfo.getOrNull(0)?.amount?.toFloat()
        } != null
        if (amount) {
            CYAdSDK.reportVideoEntranceExpose(
                "PAID_REWARD", Bundle().apply {
                    this.putString("enterPos", "PAID_REWARD")
                })
        }
        return amount
    }

    override fun onClickShortVideoSelectionDialogCollect() {
    }

    override fun onLoadMore(playId: String, start: Int, end: Int) {
    }

    /**
     * Reads the interstitial manager and the top activity when it runs, not when it is created, so
     * a manager set later through the setter is the one used.
     */
    inner class ShowAdRunnable(
        val callback: Callback?,
        val bundle: Bundle?
    ) : Runnable {
        override fun run() {
            interstitialAdPosManager?.transact(null, callback)
            interstitialAdPosManager?.onAdShow(activity, bundle)
        }
    }

    /** 暂停播放：按暂停任务(episode_suspend)的 pause_second_time 秒后展示插屏 */
    fun postSuspendAd() {
        removeSuspendAd()
        val task = ITaskProvider.insOrNull()?.getAdTaskInfo(TaskConst.TASK_TYPE_AD_EPISODE_SUSPEND) ?: return
        showAdRunnable = ShowAdRunnable(null, Bundle().apply { putParcelable("ad_task_info", task) }).also {
            // pause_second_time is in seconds: 5 schedules the ad 5000 ms later, and a missing
            // value posts it with no delay.
            HandlerUtil.getCurrHandler().postDelayed(it, (task.pause_second_time ?: 0L) * 1000L)
        }
    }

    /** 继续播放或换集：撤下未到时的插屏 */
    fun removeSuspendAd() {
        // showAdRunnable stays set after the runnable has run, so a call after the ad appeared
        // still dismisses it; with nothing posted the call does nothing.
        val runnable = showAdRunnable ?: return
        HandlerUtil.getCurrHandler().removeCallbacks(runnable)
        interstitialAdPosManager?.onAdDismiss(activity, null)
        showAdRunnable = null
    }

    override fun requestSelections(playId: String, page: Int) {
    }

    fun refreshDialogData() {

    }

    /**
     * 取虚拟账户后回调；不强制请求时先用已缓存的账户
     */
    fun requestVirtualAccount(forceRequest: Boolean = false, complete: (VirtualAccountBean) -> Unit) {
        // A cached account calls back at once on the calling thread; otherwise the fetch runs on
        // IO and calls back on the main thread. When the fetch fails or no IMine exists, complete
        // is not called at all.
        val cached = if (forceRequest) null else IMine.insOrNull()?.getVirtualAccountOrNull()
        if (cached != null) {
            complete(cached)
            return
        }
        launch(Dispatchers.IO) {
            val bean = IMine.insOrNull()?.requestVirtualAccount()?.getOrNull() ?: return@launch
            _virtualAccountBeanLiveData.postValue(bean)
            withContext(Dispatchers.Main) {
                complete(bean)
            }
        }
    }

}

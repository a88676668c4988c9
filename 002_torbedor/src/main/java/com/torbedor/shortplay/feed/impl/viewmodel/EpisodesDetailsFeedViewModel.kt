package com.torbedor.shortplay.feed.impl.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.torbedor.app.account.api.IAccountPropertyChangedListener
import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionData
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.ShortVideoSelectionPageData
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.IEpisodesItemData
import com.torbedor.eva.task.api.bean.SubTaskItem
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.shortplay.feed.impl.sls.PlayBuyErrorTech
import com.torbedor.shortplay.feed.impl.viewmodel.repository.EpisodesRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.shortplay.mine.api.provider.IMine
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlin.properties.Delegates
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class EpisodesDetailsFeedViewModel : AbsFeedViewModel(), ShortVideoSelectionDialogVM,
    EpisodeDataSource<VodItem> {

    companion object {
        /**
         * These server codes decide how buyEpisodes reacts to a failed purchase.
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
         * flow and collectors see all of them.
         */
        private val _uiState = MutableSharedFlow<UIState>(1)
        val uiState: SharedFlow<UIState> = _uiState

        /**
         * complete_status 2 marks the play as complete. With null data, id becomes the text
         * "null", name becomes empty and the count becomes 0.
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
            // Only IEpisodesItemData entries are kept, then split into pages of 30. For example,
            // 65 episodes give pages of 30, 30 and 5. An empty list gives no pages. canPlay is
            // true only when the model's canPlay equals 2.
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
    }

    private var currentVodItem: (() -> VodItem)? = null
    private var giftAmount: Int = 0
    private var isFromFeed: Boolean = false
    private var isNeedTrackSpeedInfo: Boolean = false
    private var isPageOnResume: Boolean = false
    private var isPrepareUnlock: Boolean = false
    private var isRewardSuccess: Boolean = false
    private var isSdkRewardSucess: Boolean = false
    private var isUnlockUsr: Boolean = false
    private var payFailCode: String? = null
    private var payFailReason: String? = null
    private var paySuccess: (() -> Unit)? = null
    private var pollingOrderStatusJob: Job? = null
    private var retryTime: Int = 0
    private var totalCount: Int = 0
    private var unlockStyleFromServer: Int = 0

    private val videoUnlockRewardManager: VideoUnlockRewardManager = VideoUnlockRewardManager.getInstance()
    private var rewardVideoNum: MutableLiveData<Int> = MutableLiveData(0)
    private val unlockCount: LiveData<Int> = VideoUnlockProgressHelper.unlockCountLiveData
    private var unlockStyleLiveData: MutableLiveData<Int> = MutableLiveData(UnlockStyle.NORMAL.value)
    private var isShowRewardAdLiveDate: MutableLiveData<Boolean> = MutableLiveData(false)
    private var dataForm: String = ""

    var closeCashierSubTaskInfo: SubTaskItem? =
        getCloseCashierTaskInfo()?.unRewardSubTask

    private val feedRepository: FeedRepository = EpisodesRepository()

    private var currentPageData: PlayInfoPageData? = null

    val _virtualAccountBeanLiveData: MutableLiveData<VirtualAccountBean> =
        MutableLiveData(
            IMine.insOrNull()?.getVirtualAccountOrNull() ?: VirtualAccountBean()
        )

    var orderBean: OrderBean? = null

    //获得去支付按钮点击liveData
    private var chargeClick: MutableLiveData<Boolean> = MutableLiveData()
    private var recharge: MutableLiveData<ExternalVideoModel> = MutableLiveData()
    //展示解锁页
    private var showUnLockPage: MutableLiveData<VirtualAccountBean> = MutableLiveData()
    //更新选集弹窗内剧集数据
    private var updateVideoModels: MutableLiveData<ArrayList<Int>> = MutableLiveData()
    //跳转推荐页
    private val currentRecommendData: MutableLiveData<PlayEndRecommendBean> = MutableLiveData()
    //章节末页点击，播放新剧
    private val jumpToNewPlay: MutableLiveData<PlayEndRecommendBean.RecommendBean> = MutableLiveData()
    //充值成功跳转下一集
    private val swipeToNext: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The value starts from the current account state, and the listener below keeps it updated
     * after that.
     */
    val vipStatusLiveData: MutableLiveData<Boolean> = MutableLiveData(account().isVip)
    private var isPaySuccess: Boolean? = null

    //是否首次点击解锁（用于判定广告加载失败时的策略）
    private var isTryUnlockAdFirst: Boolean = false
    private var justPaid: Boolean = false
    val isShowProgressBar: MutableLiveData<Boolean> = MutableLiveData(false)

    private val accountPropertyChangedListener = object : IAccountPropertyChangedListener {

        override fun onStatusChange(event: IAccountPropertyChangedListener.PropertyChangeEvent) {
            if (event == IAccountPropertyChangedListener.PropertyChangeEvent.VIP) {
                // postValue is used so the update is safe from whatever thread delivers the
                // account event. Only VIP changes are forwarded.
                vipStatusLiveData.postValue(account().isVip)
            }
        }
    }

    // --------------------- 广告相关 -------------------------

    private var interstitialAdPosManager: IAdPosManager? = IAdProvider.insOrNull()?.getAdPosManager(getActivity(), adSlotType = "ad_type_interstitial")
    private var rewardAdPosManager: IAdPosManager? = IAdProvider.insOrNull()?.getAdPosManager(getActivity(), adSlotType = "ad_type_reward")
    private var unLockPosManager: IAdPosManager? = IAdProvider.insOrNull()?.getAdPosManager(getActivity(), adSlotType = "ad_type_reward")

    private var lastInsertAdPageIndex: Int = -1
    //插入到信息流中的广告位置
    private val insertedAdPositionMap = mutableMapOf<Int, Boolean>()
    //已经显示的广告位置
    private val visibleAdPositionList = mutableListOf<Int>()
    //插入到信息流中的广告数据
    private val insertedAdItemsMap: MutableMap<Int, VodItem> = mutableMapOf<Int, VodItem>()

    private var showAdRunnable: ShowAdRunnable? = null

    // --------------------- 广告相关 -------------------------

    //获取某部短剧的各种缓存数据
    private val episodesInfoMap = HashMap<String, PlayInfoPageData>()

    //播完推荐页的业务
    private var playEndRecommendLoading = false
    private val playEndRecommendLiveData = MutableLiveData<PlayEndRecommendBean>()

    private val dataSource: LiveData<List<VodItem>>
    val dataSourceWithAD: MutableLiveData<List<VodItem>>
    private var menuEpisodesId: String? by Delegates.observable(null) { _, _, _ -> }

    private val _menuEpisodesData = MutableLiveData<PlayInfoPageData?>()
    val curVideoInfo = Transformations.map(_menuEpisodesData) {
        return@map curVideoInfoData(it)
    }
    private val curPlayOrder by lazy {
        0
    }
    /**
     * The pages are built from get_dataSource(), not from the mediator. They are rebuilt on every
     * emission of that source.
     */
    val dataOriginal =
        Transformations.map(get_dataSource()) {
            return@map dataOriginalPages(it)
        }

    var isVideoClose = false

    //正在解锁的选集序号
    private val _unlockingOrders = mutableSetOf<Int>()
    /**
     * The live data holds the same set object as _unlockingOrders. Adding to or removing from the
     * set changes what observers read, but does not notify them until a value is set or posted.
     */
    private val unlockingOrdersLiveData = MutableLiveData<Set<Int>>(_unlockingOrders)

    private val endRecommendRepository = FeedRepository("/bookstore/short_play/recommend/end/v2")
    private var currentPlayId: String = ""
    private var playIdForPageData = HashMap<String, HashMap<Int, PlayInfoPageData>>()

    var chainIds = HashMap<String, String>()
    var currentVideoSort = 1

    var buyingEpisodes = HashSet<Int>()

    init {

        // 初始化 账户属性变化监听器
        account().addAccountPropertyChangedListener(accountPropertyChangedListener)

        // This is what get_dataSource() returns, not the mediator built below, so the
        // end-recommend item is added only to dataSource.
        dataSourceWithAD = get_dataSource()

        val mediatorDataSource = MediatorLiveData<List<VodItem>>()

        mediatorDataSource.addSource(get_dataSource()) { list ->
            mediatorDataSource.value = list
        }

        // Null values are ignored. Each rebuild copies the current source list and keeps at most
        // one PlayEndRecommendBean: the last one already there is replaced, otherwise the bean is
        // appended at the end. A later emission from the source goes through the handler above and
        // sets the plain list, without the bean, until this live data emits again.
        mediatorDataSource.addSource(playEndRecommendLiveData) {
            if (it == null) {
                return@addSource
            }
            val copyList = mutableListOf<VodItem>()
            copyList.addAll(get_dataSource().value ?: mutableListOf())
            val lastIndex = copyList.indexOfLast { it is PlayEndRecommendBean }
            if (lastIndex >= 0) {
                // 更新
                copyList[lastIndex] = it
            } else {
                // 添加
                copyList.add(it)
            }
            mediatorDataSource.value = copyList
        }
        dataSource = mediatorDataSource

        // Each new instance emits Loading at construction. Because the flow is shared, this
        // replaces the replayed state for every collector, including those of other instances.
        viewModelScope.launch {
            _uiState.emit(Loading)
        }
    }

    /**
     * On success, only the bought ids are removed from buyingEpisodes. On any error, the whole set
     * is cleared.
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
                    // For these codes the episodes are requested again so the list reflects the
                    // server's purchase state.
                    ERROR_CODE_VIP_NOT_BUY, ERROR_CODE_PRICE_NOT_EQUAL, ERROR_CODE_HAS_BUY_CHAPTER -> {
                        requestEpisodesFromBuy(playId, episodeIds, code, error)
                    }

                    // Only this code reaches the caller's error callback, which starts the
                    // recharge flow. Every other HttpException code is only reported below.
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

    private fun checkBuyEpisodes(videoModel: ExternalVideoModel) {
        // A purchase already running for this episode is not started a second time.
        if (buyingEpisodes.contains(videoModel.collectionInfo?.order)) {
            //购买中不允许重复发起
            return
        }

        // The purchase starts only from the callback given to requestVirtualAccount.
        requestVirtualAccount {
            // A missing bookId is sent as an empty string. A missing or non-numeric episode id is
            // sent as 0.
            buyEpisodes(
                playId = videoModel.collectionInfo?.bookId ?: "",
                episodeIds = arrayListOf(videoModel.collectionInfo?.id?.toIntOrNull() ?: 0),
                price = videoModel.price
            )
        }
    }

}

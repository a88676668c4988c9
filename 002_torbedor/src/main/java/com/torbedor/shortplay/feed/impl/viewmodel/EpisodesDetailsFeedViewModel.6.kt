package com.torbedor.shortplay.feed.impl.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.eva.task.api.bean.SubTaskItem
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.feed.api.bean.AmountModeBean
import com.torbedor.shortplay.feed.impl.player.bean.KocAmountEvent
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.config.CommonConfig
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class EpisodesDetailsFeedViewModel : AbsFeedViewModel(),
    EpisodeDataSource<VodItem>, ShortVideoSelectionDialogVM {
    override val feedRepository: FeedRepository = FeedRepository()
    private val _virtualAccountBeanLiveData = MutableLiveData<VirtualAccountBean>()
    val virtualAccountBeanLiveData: LiveData<VirtualAccountBean>
        get() = _virtualAccountBeanLiveData
    val vipStatusLiveData = MutableLiveData<Boolean>()
    // 插屏广告
    var interstitialAdPosManager: IAdPosManager? = null
    // 激励视频
    var rewardAdPosManager:IAdPosManager? = null
    // 解锁广告
    var unLockPosManager:IAdPosManager? = null
    // --- 内存数据映射 ---
    private val episodesInfoMap = mutableMapOf<String, PlayInfoPageData>()

    /** 当前页面数据源 包含广告位 */
    val dataSourceWithAD = MutableLiveData<List<VodItem>>()

    // --- EpisodeDataSource<ModelType> 接口实现 ---
    override val dataSource: LiveData<List<VodItem>> = _dataSource

    override val vodDataSource: LiveData<out List<VodItem>>
        get() = dataSource


    // 当前播放的分集
    override val curVideoInfo: LiveData<ShortVideoSelectionDialogVM.ShortVideoData> = Transformations.map(_dataSource) {
        // 需要在这里处理新的dataSource
        handleDataSource(it)
    }


    // 原始数据 未经处理
    override val dataOriginal: LiveData<List<VodItem>> = MutableLiveData<List<VodItem>>()


    val unlockingOrdersLiveData = MutableLiveData<Set<Int>>()
    var currentPlayId: String = ""
    var playIdForPageData = HashMap<String, HashMap<Int, PlayInfoPageData>>()

    /** 当前播放分集ID */
    var currentVideoSort = 0

    /**
     * Null for a playId whose page data has not been stored.
     */
    fun getPlayInfoPageData(playId: String): PlayInfoPageData? {
        return episodesInfoMap[playId]
    }

    /**
     * Null when no task provider is registered.
     */
    val kocVipTaskInfo: ADTaskInfo?
        get() = ITaskProvider.insOrNull()?.getAdTaskInfo("pop_ad_vip_time")

    suspend fun getUnsubscribeUserDialogData() = feedRepository.getUnsubscribeUserDialogData()
    // 固定展现位
    var menuEpisodesId: String? by Delegates.observable<String?>(null) { _, _, _ -> }

    var chargeClick = MutableLiveData<Boolean>()
    var recharge = MutableLiveData<ExternalVideoModel>()
    var showUnLockPage = MutableLiveData<VirtualAccountBean>()

    val currentRecommendData = MutableLiveData<PlayEndRecommendBean>()
    val jumpToNewPlay = MutableLiveData<PlayEndRecommendBean.RecommendBean>()
    val swipeToNext = MutableLiveData<Boolean>()

    var buyingEpisodes = HashSet<Int>()

    var orderBean: OrderBean? = null
    var paySuccess: (() -> Unit)? = null

    fun handleVipOrder(
        playId: String, amountModeBean: AmountModeBean?, orderOrigin: String,
        paySuccess: (() -> Unit)?
    ) {
        // The callback is kept in a field and read again when the order returns, so a later call
        // replaces the callback of an earlier order still in flight.
        this.paySuccess = paySuccess
        // Nothing is posted and the callback never runs when amountModeBean is null.
        amountModeBean?.let {
            launch(Dispatchers.IO) {
                orderBean = feedRepository.postVipOrder(
                    playId, it,
                    orderOrigin
                )
                // The callback runs on the main thread once postVipOrder returns, whatever
                // orderBean then holds.
                withContext(Dispatchers.Main) {
                    this@EpisodesDetailsFeedViewModel.paySuccess?.let { it() }
                }
            }
        }
    }

    val closeCashierTaskInfo: ADTaskInfo?
        get() = ITaskProvider.insOrNull()?.getAdTaskInfo("close_cashier_v2")

    /**
     * Falls back to 0 when no task provider is available.
     */
    val adRemainNumFromTask
        get() = ITaskProvider.insOrNull()?.getAdRemainNum(closeCashierTaskInfo) ?: 0

    var justPaid = false

    private val insertedAdItemsMap = mutableMapOf<Int, VodItem>()

    /**填充的广告投放的分集*/
    val insertedAdPositionMap: MutableMap<Int, Boolean> = LinkedHashMap()

    /** 最后插入广告时的分集index */
    var lastInsertAdPageIndex = -1

    // 已经投放展示的广告分集ID
    val visibleAdPositionList = mutableListOf<Int>()


    // 激励视频解锁的本集数
    var rewardVideoNum = MutableLiveData<Int>(0)

    val unlockCount = VideoUnlockProgressHelper.unlockCountLiveData

    // 解锁方式枚举
    var unlockStyleLiveData = MutableLiveData<Int>(UnlockStyle.NORMAL.value)

    var dataForm = ""

    var chainIds = hashMapOf<String, String>()

    /* 已领取的关闭收银台子任务 */
    var closeCashierSubTaskInfo: SubTaskItem? = null

    var unlockStyleFromServer = 0

    var pollingOrderStatusJob: Job? = null

    var retryTime = 0

    /**
     * 用于更新本地视频数据
     */
    var updateVideoModels = MutableLiveData<ArrayList<Int>>()

    /**
     * Takes the pending item from PlayProgressSync once. It is cleared even when its
     * episodesPlayId does not match playId, so an item for another play is dropped rather than
     * kept. On a match, the list starts with that single item, marked playable.
     */
    fun initPendingData(playId: String) {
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
     * Inserts an ad item into the current list. Returns false when there is no list yet or the
     * position is past the end. A position equal to the size appends the item. The ad is also
     * cached under the episodesOrder of the episode just before it, so it can be found again by
     * episode.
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

    var isFromFeed = false
    var isNeedTrackSpeedInfo = false

    /**
     * Auto unlock is on unless the "autolock" config is set to false.
     */
    fun isAutoUnlock(): Boolean {
        return CommonConfig.getBoolean("autolock", true)
    }

    /**
     * Whatever activity is on top of the stack when read, which may not be the page that owns this
     * view model.
     */
    val activity: Activity
        get() = ActivityStack.getInstance().topActivity
    var isPageOnResume = false
    var currentPageData : PlayInfoPageData? = null
    var totalCount = 0
    var currentVodItem: (() -> VodItem)? = null


    /**
     * The position must lie inside the list, since get throws otherwise. Only a missing list
     * yields false.
     */
    fun isCurrentItemRecommend(position: Int): Boolean {
        dataSource.value?.get(position)?.let {
            return it is PlayEndRecommendBean
        }
        return false
    }

    var showAdRunnable: ShowAdRunnable? = null

    var giftAmount = 0
    var payFailReason: String? = null
    var payFailCode: String? = null
}

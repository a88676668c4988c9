package com.torbedor.shortplay.feed.impl.viewmodel

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torbedor.app.account.api.IAccountPropertyChangedListener
import com.torbedor.app.account.api.account
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogView
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.IEpisodesItemData
import com.torbedor.eva.task.api.bean.SubTaskItem
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.player.bean.JumpToEpisodesDetailEvent
import com.torbedor.shortplay.feed.impl.player.bean.JumpToOrderEvent
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData
import com.torbedor.shortplay.feed.impl.player.bean.RefreshEpisodesEvent
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.ui.view.ScrollTabLayout
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.PlayRecordRepository
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import java.util.HashMap
import java.util.HashSet
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EpisodesDetailsFeedViewModel : AbsFeedViewModel(), ShortVideoSelectionDialogVM,
    EpisodeDataSource<VodItem> {
    var giftAmount: Int = 0 // 赠送数量
    var isFromFeed: Boolean = false // 是否是短剧feed流进入
    var isUnlockUsr: Boolean = false // 是否是解锁用户

    var isPaySuccess: Boolean? = null
        private set
    var justPaid: Boolean = false // 是否刚刚支付
    var isVideoClose: Boolean = false//视频是否关闭
    private var orderBean: OrderBean? = null
    private var currentPageData: PlayInfoPageData? = null
    var lastInsertAdPageIndex: Int = -1 // 上次插入广告的页面索引
    var isPageOnResume: Boolean = false//短剧界面是否正在展示状态
    private var rewardVideoNum = MutableLiveData(0) // 激励视频次数
    var isShowRewardAdLiveDate = MutableLiveData(false)
    var isRewardSuccess = false //广告是否播放成功
    var isSdkRewardSucess = false //广告是否播放成功
    private var dataForm: String = "" //数据来源
    private var chainIds: HashMap<String, String> = hashMapOf()

    //是否需要跟踪倍速信息
    var isNeedTrackSpeedInfo: Boolean = false
    private var closeCashierSubTaskInfo: SubTaskItem? = null

    // 插屏广告管理器
    private var interstitialAdPosManager: IAdPosManager? = null

    private val accountPropertyChangedListener = IAccountPropertyChangedListener {
        LOG.D("EpisodesDetailsFeedViewModel", "【短剧】【feed】账户状态改变了: ${it?.isLogin}")
    }

    fun kocPaySuccess() {
        ToastUtil.centerShow("会员开通成功")
        //1、刷新会员信息
        IMine.insOrNull()?.updatePrivilegeInfo()
        //2、刷新剧集信息
        emitEpisodesEvent(RefreshEpisodesEvent)
    }

    // 激励广告管理器
    private var rewardAdPosManager: IAdPosManager? = null

    // 解锁广告管理器
    private var unLockPosManager: IAdPosManager? = null
    private var currentVodItem: (() -> VodItem)? = null


    // 是否显示加载进度条
    val isShowProgressBar = MutableLiveData(false)

    // 是否优先尝试广告解锁
    var isTryUnlockAdFirst = false

    //是否在做预解锁
    var isPrepareUnlock = false

    /**
     * The delegate only logs each change; it does not alter the value.
     */
    var menuEpisodesId: String? by Delegates.observable(null as String?) { property, oldValue, newValue ->
        LOG.D("EpisodesDetailsFeedViewModel", "menuEpisodesId change oldValue:${oldValue} newValue:${newValue}")
    }

    // 加载激励视频广告
    fun loadRewardAd() {
        // Loads against whatever activity is on top of the stack; does nothing when no manager has
        // been set.
        rewardAdPosManager?.loadAd(ActivityStack.getInstance().topActivity, null)
    }

    // 加载解锁广告
    fun loadUnlockVideoAd() {
        unLockPosManager?.loadAd(ActivityStack.getInstance().topActivity, null)
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches the account listener so the account service keeps no reference to this cleared
        // ViewModel.
        account().removeAccountPropertyChangedListener(accountPropertyChangedListener)
    }

    fun rechargeAfter(videoModel: ExternalVideoModel) {
        // After a recharge, the episode purchase check runs again for the given video.
        checkBuyEpisodes(videoModel)
    }

    /**
     * 老用户去刷解锁状态是否是广告还需要根据checkout接口
     */
    fun refreshUnlockStyle() {
        viewModelScope.launch(Dispatchers.IO) {
            // Reset before the lookups so a value left from an earlier play does not stand while
            // this one is checked.
            isUnlockUsr = false
            val localUnlockInfo = CheckOutRepository.getUnlockInfo(playId = getCurrentPlayId())
            // 已解锁用户，无需再查询解锁方式
            if (localUnlockInfo != null) {
                isUnlockUsr = true
                return@launch
            }
            val checkOutBean =
                CheckOutRepository.getCheckOutInfo(playId = getCurrentPlayId())
            // A missing checkout response or unlock_style is treated as style 0.
            setUnlockStyleFromServer((checkOutBean?.unlock_style) ?: 0)
            if (unlockCountByAd(getUnlockStyleFromServer()) > 0) {
                LOG.I(
                    "付费点会员激励视频",
                    "老解锁逻辑设置为了AD1111:"
                )
                // postValue is needed here because this block runs on the IO dispatcher.
                this@EpisodesDetailsFeedViewModel.getUnlockStyleLiveData().postValue(UnlockStyle.AD.value)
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
        (view.tabView as? ScrollTabLayout)?.setScrollViewListener { _, _, _, _, _ ->
            tabShadowLeft.visibility = View.VISIBLE
            tabShadowRight.visibility = View.VISIBLE
        }
    }

    override fun onSelectionChanged(pagePosition: Int) {
        LOG.D("EpisodesDetailsFeedViewModel", "【短剧】【feed】目录tab切换")
        // 每个目录tab含30集，取该tab下的第一集
        val startOrder = pagePosition * 30 + 1
        val firstItem = getDataSource().value?.firstOrNull {
            (it as? IEpisodesItemData)?.episodesOrder == startOrder
        } as? IEpisodesItemData
        // Only a placeholder in the Idle or Error state triggers a fetch of that tab's 30
        // episodes; loaded episodes and other placeholder states are left alone.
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
        // Tells the interstitial ad manager the catalogue dialog is no longer shown; does nothing
        // when no manager has been set.
        interstitialAdPosManager?.let { pos ->
            pos.setExtras(Bundle().also {
                it.putBoolean("is_show_dialog", false)// 显示的dialog状态
            })
        }

    }


    /**
     * The lateinit fields must be set through their setters before they are read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentPlayId: String
    private var currentVideoSort: Int = 0
    private lateinit var chargeClick: MutableLiveData<Boolean>
    private lateinit var buyingEpisodes: HashSet<Int> // 待购买集数
    fun reportRewardExpose(): Boolean {
        // Returns false when the reward count LiveData holds no value; it starts at 0.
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

    fun setChargeClick(chargeClick: MutableLiveData<Boolean>) {
        this.chargeClick = chargeClick
    }

    fun setBuyingEpisodes(buyingEpisodes: HashSet<Int>) {
        this.buyingEpisodes = buyingEpisodes
    }

    fun onResume() {
        // Marks the page visible before order polling and the unlock-style refresh start.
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
        // Keeps the caller's map itself, so later changes made by the caller are seen here.
        this.chainIds = chainIds
    }

    fun setCloseCashierSubTaskInfo(closeCashierSubTaskInfo: SubTaskItem?) {
        this.closeCashierSubTaskInfo = closeCashierSubTaskInfo
    }

    fun setInterstitialAdPosManager(interstitialAdPosManager: IAdPosManager?) {
        this.interstitialAdPosManager = interstitialAdPosManager
    }

    fun setCurrentVodItem(currentVodItem: (() -> VodItem)?) {
        // Stored as a function so the current item is read when needed rather than captured once.
        this.currentVodItem = currentVodItem
    }

    fun setDataForm(dataForm: String) {
        this.dataForm = dataForm
    }

}

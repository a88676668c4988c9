package com.torbedor.shortplay.feed.impl.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cy.common.base.creative.IAdEntity
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.task.api.bean.SubTaskItem
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.HashMap

// Excerpt of the class: this part holds the ad-driven and video-unlock flows,
// the end-of-play recommendation request and the single-episode unlock.
// Members of the class used here but declared elsewhere:
//   fun checkUnlockEpisodesByAdReward(ad: IAdEntity?, videoModel: ExternalVideoModel, adTask: ADTaskInfo?, adSubTaskItem: SubTaskItem?)
//   fun getCloseCashierTaskInfo(): ADTaskInfo?
//   fun getPlayInfoPageData(playId: String): PlayInfoPageData?
@Suppress("KDocUnresolvedReference", "DeferredResultUnused", "RemoveExplicitTypeArguments", "IfThenToElvis")
class EpisodesDetailsFeedViewModel() : AbsFeedViewModel(), ShortVideoSelectionDialogVM,
    EpisodeDataSource<VodItem> {

    private val videoUnlockRewardManager: VideoUnlockRewardManager = VideoUnlockRewardManager.getInstance()

    // 重试查询时间
    var retryTime = 0

    // 支付成功
    var isPaySuccess: Boolean? = null

    // 支付失败原因和 code
    var payFailCode: String? = null
    var payFailReason: String? = null

    // 激励视频是否关闭
    var isVideoClose = false

    // 激励视频看完奖励
    var isRewardSuccess = false

    // sdk激励视频看完奖励
    var isSdkRewardSucess = false

    var isPrepareUnlock = false

    var isTryUnlockAdFirst = false

    var rewardVideoNum = MutableLiveData<Int>(0)

    // 当前showAd对象
    var showAdRunnable: ShowAdRunnable? = null

    // 服务端解锁方式
    var unlockStyleFromServer: Int = 0

    var unlockStyleLiveData = MutableLiveData<Int>(UnlockStyle.NORMAL.value)

    var isShowRewardAdLiveDate = MutableLiveData<Boolean>(false)

    var pollingOrderStatusJob: Job? = null

    var chainIds: HashMap<String, String> = HashMap<String, String>()

    var closeCashierSubTaskInfo: SubTaskItem? = null

    val isShowProgressBar = MutableLiveData<Boolean>()

    var rewardAdPosManager: IAdPosManager? = null

    var unLockPosManager: IAdPosManager? = null

    var totalCount = 0

    private var playEndRecommendLoading = false

    private val playEndRecommendLiveData = MutableLiveData<PlayEndRecommendBean>()

    // 正在解锁中的剧集序号
    private val _unlockingOrders: MutableSet<Int> = mutableSetOf()

    val unlockingOrdersLiveData = MutableLiveData<Set<Int>>()

    private val endRecommendRepository = FeedRepository()

    var playIdForPageData = HashMap<String, HashMap<Int, PlayInfoPageData>>()

    var recharge = MutableLiveData<ExternalVideoModel>()

    var showUnLockPage = MutableLiveData<VirtualAccountBean>()

    var updateVideoModels = MutableLiveData<ArrayList<Int>>()

    /**
     * 只从后端获取一次数据
     */
    fun triggerEndRecommend(playId: String) {
        LOG.D("zjj_track", "triggerEndRecommend playId:$playId, chainIds:$chainIds")
        // Both guards together make this fetch once. A call while a request is running is ignored.
        // Once a result is posted, every later call returns here. A failed or empty fetch posts
        // nothing, so a later call tries again.
        if (playEndRecommendLoading) return
        if (playEndRecommendLiveData.value != null) {
            return
        }
        playEndRecommendLoading = true
        launch(Dispatchers.Default) {
            try {
                endRecommendRepository.getRecommendData(
                    mutableMapOf(
                        "last_play_id" to playId,
                        "mode" to "ending",
                        "size" to "1"
                    )
                )
            } catch (e: Throwable) {
                // Any failure, including a thrown Error, becomes null. Nothing is posted and the
                // loading flag is still cleared below.
                null
            }?.takeIf {
                // Elvis binds tighter than ">", so this reads (id ?: 0) > 0. The result is kept
                // only when the first item has a positive id. An empty list or a null id is
                // dropped as if the request had failed.
                it.list?.getOrNull(0)?.id ?: 0 > 0
            }?.let {
                it.list?.firstOrNull()?.let { model ->
                    LOG.D(
                        "zjj_track",
                        "triggerEndRecommend it.id:${model.id}, name:${model.name}, chainId: ${model.chainId}"
                    )
                    if (model.id != null) {
                        // The chain id is stored under the recommended id as a string, not under
                        // the playId that was passed in.
                        chainIds[model.id.toString()] = model.chainId
                    }
                }
                playEndRecommendLiveData.postValue(it)
            }
            // This is reached on success, on failure and on a filtered-out result, so the loading
            // flag never stays set after the coroutine runs.
            playEndRecommendLoading = false
        }
    }

    /**
     * 调用激励视频广告
     */
    fun unlockEpisodesByAd(videoModel: ExternalVideoModel, isTryClick: Boolean) {
        // The task info is read once and shared by every callback of this ad show, and it is also
        // passed to onAdShow.
        val closeCashierTaskInfo = getCloseCashierTaskInfo()
        closeCashierSubTaskInfo = closeCashierTaskInfo?.unRewardSubTask
        isTryUnlockAdFirst = isTryClick
        val activity = ActivityStack.getInstance().topActivity
        // The callback is registered before onAdShow is called, so the show, reward, close and
        // fail events of this show reach it.
        rewardAdPosManager?.transact(callback = object : Callback() {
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
                        // Reward handling runs on the IO dispatcher, off the thread that delivers
                        // the ad callback.
                        viewModelScope.launch(Dispatchers.IO) {
                            onAdRewardUnlock(
                                closeCashierTaskInfo,
                                this@EpisodesDetailsFeedViewModel,
                                videoModel,
                                obj
                            )
                        }
                    }

                    "ad_show" -> {
                        // The close and reward flags are cleared when a new ad starts, so results
                        // from an earlier ad do not carry over.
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
        // The progress bar is turned off again only by "ad_over" or "ad_fail".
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
        isFromRetention: Boolean,
        unlockResult: ((Boolean) -> Unit)?,
        onAdClose: (() -> Unit)?,
        viewTrack: IViewTrack?,
        isFromCharge: Boolean
    ) {
        // The manager comes from getInstance, so these settings replace whatever the previous
        // caller set. They must be set before startVideoUnlock.
        videoUnlockRewardManager.rewardAdPosManager = unLockPosManager
        val playId = videoModel.collectionInfo?.playId ?: ""
        // With no page data for the play, the target count is 0. A missing playId is looked up as
        // "".
        videoUnlockRewardManager.totalCount = getPlayInfoPageData(playId)?.target_count ?: 0
        videoUnlockRewardManager.viewTrack = viewTrack
        videoUnlockRewardManager.startVideoUnlock(
            isFromRetention,
            videoModel,
            feedModeBean,
            {},
            { onAdClose?.invoke() },
            {},
            {
                // This path also hides the progress bar, and then forwards the same onAdClose as
                // the other close path.
                isShowProgressBar.postValue(false)
                onAdClose?.invoke()
            },
            unlockResult = { isSuccess, _ -> unlockResult?.invoke(isSuccess) },
            isFromCharge = isFromCharge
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
        // An episode without a playId or an order is skipped silently.
        val playId = videoModel.collectionInfo?.playId ?: return
        val order = videoModel.collectionInfo?.order ?: return
        val price = videoModel.price
        // Locking is by order number alone. Nothing in this method removes the order, so repeat
        // calls for it return here until it is removed.
        if (_unlockingOrders.contains(order)) {
            LOG.D(
                "EpisodesDetailsFeedViewModel",
                "【解锁】【短剧】【feed】【$order】剧集正在解锁中，不要重复执行"
            )
            return
        }
        _unlockingOrders.add(order)
        // Observers receive the backing set itself, not a snapshot.
        unlockingOrdersLiveData.postValue(_unlockingOrders)

        launch(Dispatchers.Default) {
            unlockEpisodesItemTask(
                videoModel,
                order,
                this@EpisodesDetailsFeedViewModel,
                playId,
                price,
                isUserClickCharge,
                launchRechargeWhenInsufficient,
                fromUserClick,
                prepareUnlock,
            )
        }
    }

}

package com.torbedor.shortplay.feed.impl.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.init.CYAdSDK
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.VideoUrl
import com.torbedor.eva.task.api.bean.SubTaskItem
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesUnlockEvent
import com.torbedor.shortplay.feed.impl.player.bean.KOCDialogCancelEvent
import com.torbedor.shortplay.feed.impl.player.ui.fragment.BaseFeedFragment
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

// Excerpt: part 9 of the EpisodesDetailsFeedViewModel class. It shows the unlock,
// KOC vip ad reward, speed and virtual account updates, the reward expose check,
// the companion lookup and the ad runnable.
// Members declared in other parts that this code uses:
// internal val _uiState: MutableSharedFlow<UIState> (companion)
// fun checkUnlockKOCVipByAdReward(ad: IAdEntity?, vipExpireTime: Long, videoModel: ExternalVideoModel)
// fun clearAllCantPlayEpisodes()
// fun getActivity(): Activity
// fun getInterstitialAdPosManager(): IAdPosManager?
// fun getKocVipTaskInfo(): ADTaskInfo
// fun getUnlockingOrdersLiveData(): MutableLiveData<Set<Int>>
// fun isShowProgressBar(): MutableLiveData<Boolean>
// fun setRewardSuccess(isRewardSuccess: Boolean)
// fun setVideoClose(isVideoClose: Boolean)
class EpisodesDetailsFeedViewModel : AbsFeedViewModel(), ShortVideoSelectionDialogVM,
    EpisodeDataSource<VodItem> {
    private var isPrepareUnlock = false
    private var paySuccess: (() -> Unit)? = null
    private val _virtualAccountBeanLiveData = MutableLiveData<VirtualAccountBean>()
    private val isShowProgressBar = MutableLiveData<Boolean>()

    private var closeCashierSubTaskInfo: SubTaskItem? = null
    private var interstitialAdPosManager: IAdPosManager? = null
    private var rewardAdPosManager: IAdPosManager? = null
    /**
     * The LiveData is created on the first getCurPlayOrder call.
     */
    private val curPlayOrderDelegate = lazy { MutableLiveData<Int>() }
    internal val _unlockingOrders = mutableSetOf<Int>()
    private var currentVideoSort = 0

    companion object {

        val uiState: SharedFlow<UIState> = _uiState

        /**
         * Only an added fragment yields a view model, scoped to that fragment. A null or detached
         * fragment, or any exception from the provider, gives null.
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

    /**
     * The event is emitted before the orders leave the unlocking set, so collectors see the unlock
     * before observers see the set shrink. The live set itself is posted, not a copy.
     */
    suspend fun unlockFinish(event: EpisodesUnlockEvent) {
        _episodesEventFlow.emit(event)
        _unlockingOrders.removeAll(event.orders.toSet())
        getUnlockingOrdersLiveData().postValue(_unlockingOrders)
    }

    fun unlockKOCVipByAd(videoModel: ExternalVideoModel, fromUserClick: Boolean) {
        val activity = ActivityStack.getInstance().topActivity
        // The callbacks read this local, and it stays 0 within this method.
        var vipExpireTime = 0L
        val callback = object : Callback {
            override fun onReply(reply: Bundle?, vararg obj: Any) {
                when (reply?.getString("action")) {
                    "ad_show" -> {
                        setRewardSuccess(false)
                        setVideoClose(false)
                        emitEpisodesEvent(KOCDialogCancelEvent)
                    }

                    "ad_reward" ->
                        viewModelScope.launch(Dispatchers.IO) {
                            handleAdReward(vipExpireTime, obj, videoModel)
                        }

                    "ad_close" -> {
                        setVideoClose(true)
                        checkUnlockKOCVipByAdReward(
                            obj[0] as? IAdEntity,
                            vipExpireTime,
                            videoModel
                        )
                    }

                    "ad_fail" -> {
                        isShowProgressBar().postValue(false)
                        ToastUtil.centerShow("暂无广告视频可播，请稍后重试")
                    }

                    "ad_over" -> {
                        isShowProgressBar().postValue(false)
                    }
                }
            }
        }
        // The callback is registered before onAdShow so that replies from the show are delivered
        // to it.
        rewardAdPosManager?.transact(callback = callback)
        // The progress bar stays up until an "ad_fail" or "ad_over" reply posts false.
        isShowProgressBar.postValue(true)
        rewardAdPosManager?.let {
            val adShowData = Bundle().apply {
                putParcelable("ad_task_info", getKocVipTaskInfo())
            }
            it.onAdShow(activity, adShowData)
        }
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

    override suspend fun updateVideoItemUrl(videoItem: VideoModel) {
        // After URLs are refreshed, the cached can't-play episodes are cleared so they can be
        // tried again.
        super.updateVideoItemUrl(videoItem)
        clearAllCantPlayEpisodes()
    }

    override suspend fun updateVideoItemsUrl(playId: String, startOrder: Int, endOrder: Int) {
        super.updateVideoItemsUrl(playId, startOrder, endOrder)
        clearAllCantPlayEpisodes()
    }

    fun updateVirtualAccount() {
        launch(Dispatchers.IO) {
            // A missing provider or a failed request leaves the current account value unchanged.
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
     * The first call after isPrepareUnlock is set only clears the flag and returns false.
     */
    fun reportRewardExpose(rewardAdTimes: Int): Boolean {
        if (isPrepareUnlock) {
            isPrepareUnlock = false
            return false
        }
        val closeCashierSubTaskInfo = closeCashierSubTaskInfo
        // Nothing is reported unless the cashier sub task has been rewarded locally. A null sub
        // task counts as not rewarded.
        if (closeCashierSubTaskInfo?.isLocalRewarded() != true) {
            return false
        }

        // True only when rewardAdTimes > 0 and the first gift entry has an amount. For example,
        // rewardAdTimes = 0 returns false and reports nothing.
        val amount = rewardAdTimes > 0 && closeCashierSubTaskInfo?.giftInfo?.let { giftInfo ->
            giftInfo[0]?.amount?.toFloat()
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

    inner class ShowAdRunnable(
        val callback: Callback?,
        val bundle: Bundle?
    ) : Runnable {
        override fun run() {
            // The manager is looked up again for each call. If it is null, both the registration
            // and the show are skipped.
            getInterstitialAdPosManager()?.transact(null, callback)
            getInterstitialAdPosManager()?.onAdShow(getActivity(), bundle)
        }
    }

    override fun requestSelections(playId: String, page: Int) {
    }

    fun refreshDialogData() {

    }

    fun requestVirtualAccount(forceRequest: Boolean, complete: (VirtualAccountBean) -> Unit) {
    }

}

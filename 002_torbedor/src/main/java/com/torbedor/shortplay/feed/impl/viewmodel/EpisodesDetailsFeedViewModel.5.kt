package com.torbedor.shortplay.feed.impl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.init.CYAdSDK
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.eva.task.api.bean.SubTaskItem
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesAdUnlockFailEvent
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesAdUnlockSuccessEvent
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData
import com.torbedor.shortplay.feed.impl.player.bean.RefreshEpisodesEvent
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.data.KOCVipKVStorage
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.LOG
import kotlinx.coroutines.Dispatchers

class EpisodesDetailsFeedViewModel : AbsFeedViewModel(), ShortVideoSelectionDialogVM,
    EpisodeDataSource<VodItem> {

    var giftAmount: Int = 0
    var isRewardSuccess: Boolean = false
    var isVideoClose: Boolean = false
    /**
     * Set to true after a rewarded ad pays out and to false when it does not.
     */
    private var isPrepareUnlock: Boolean = false
    private var isTryUnlockAdFirst: Boolean = false
    private val videoUnlockRewardManager = VideoUnlockRewardManager.instance
    private var rewardVideoNum = MutableLiveData(0) // 看广告次数剩余

    /**
     * 存储剧集信息的映射表，键是短剧PlayId，值是集数信息
     */
    val episodesInfoMap = HashMap<String, PlayInfoPageData>()

    /**
     * Orders currently being unlocked. Keyed by order alone, so the same order from two play ids
     * counts as one entry.
     */
    private val _unlockingOrders = HashSet<Int>()
    private val unlockingOrdersLiveData = MutableLiveData<Set<Int>>()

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
            // Returns before marking, so a duplicate tap neither launches a second unlock nor
            // reposts the set.
            return
        }

        // 标记剧集为正在解锁中
        _unlockingOrders.add(order)
        // 更新LiveData，通知观察者数据已经变化
        unlockingOrdersLiveData.postValue(_unlockingOrders)

        // 启动一个IO协程
        launch(Dispatchers.IO) {
            unlockEpisodesByAdRewardBlock(videoModel, order, this@EpisodesDetailsFeedViewModel,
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
                this@EpisodesDetailsFeedViewModel, playId, rewardNum, currentUnLockCount)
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
        // A missing data source means there is nothing to update.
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
        // Posting only on a real change avoids notifying observers with an identical list.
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
        // The end is startOrder + trialNum, e.g. start 5 with the default 10 requests 5..15.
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
        // Nothing runs until the ad is closed. isRewardSuccess and giftAmount are read as already
        // set by the ad callbacks.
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
                // The failure event is emitted at most once per isTryUnlockAdFirst = true.
                if (isTryUnlockAdFirst) {
                    emitEpisodesEvent(EpisodesAdUnlockFailEvent(videoModel))
                    isTryUnlockAdFirst = false
                }
            }
            // The toast text is fixed before the launch, so the Main block sees the success or
            // failure message chosen above.
            launch(Dispatchers.Main) {
                checkUnlockEpisodesByAdRewardBlock(toastMsg, this@EpisodesDetailsFeedViewModel,
                    videoModel, adTask)
            }
            rewardVideoNum.postValue(ITaskProvider.insOrNull()?.getAdRemainNum(adTask))
            ITaskProvider.insOrNull()?.let { provider ->
                val adRemainNum = provider.getAdRemainNum(adTask)
                // postValue applies later on the main thread, so this read still sees the value
                // from before this call. The 0 check therefore detects a count coming back from
                // empty.
                if (getRewardVideoNum().value == 0) {
                    getRewardVideoNum().postValue(adRemainNum)
                    // 剩余次数从0恢复时上报激励曝光
                    if (adRemainNum > 0) {
                        reportRewardExpose(adRemainNum)
                    }
                } else {
                    getRewardVideoNum().postValue(adRemainNum)
                }
                // 广告次数用完时，广告解锁方式切换为普通解锁
                if (adRemainNum == 0 && getUnlockStyleFromServer() == UnlockStyle.AD.value) {
                    getUnlockStyleLiveData().postValue(UnlockStyle.NORMAL.value)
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
            // Integer division, e.g. 90 s shows as 1 minute.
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
                KOCVipKVStorage.saveKOCVipExpireTime(expireTimeMillis)
            } else {
                isPrepareUnlock = false
                toastMsg = "领取失败，请完成任务领取"
                LOG.D("EpisodesDetailsFeedViewModel", "reportRewardToYouFail")
                CYAdSDK.reportRewardToYouFail(ad, null)
            }
            launch(Dispatchers.Main) {
                checkUnlockKOCVipByAdRewardBlock(toastMsg, this@EpisodesDetailsFeedViewModel, videoModel)
            }
        }
    }

    /**
     * 清除所有无法播放的剧集项数据，并更新数据源。
     * 该方法遍历所有剧集项，将无法完整播放的剧集项替换为占位符数据对象。
     */
    fun clearAllCantPlayEpisodes() {
        // 遍历所有剧集项，过滤掉无法播放的剧集项
        episodesInfoMap.forEach {
            // Only canPlay == 2 videos are dropped from the cached page data.
            it.value.videos =
                it.value.videos?.filter { item -> (item as? ExternalVideoModel)?.canPlay != 2 }
        }

        // 检查数据源是否为空，为空直接return
        val list = _dataSource.value?.toMutableList() ?: return
        var needUpdate = false
        // 更新每个无法播放的剧集项为占位符数据对象
        list.forEachIndexed { index, item ->
            val videoModel = item as? ExternalVideoModel
            // Any canPlay other than 1 becomes a placeholder here, while the map filter above
            // drops only canPlay == 2.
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
                // 0 means "not set yet". The request covers the whole span from the first to the
                // last unplayable item, including any playable items between them.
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
            if (videoModel != null && videoModel.unlockType == 4) {
                // 0 means "not set yet", which relies on orders starting at 1. The first match in
                // list order sets startOrder, and endOrder keeps the last match.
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
            // If the current item is not an ExternalVideoModel, nothing is requested, even though
            // KOC VIP items were found.
            val currentOrder =
                (currentShowVideoData as? ExternalVideoModel)?.episodesOrder ?: return

            // Batches are 30 episodes with 1-based orders, e.g. currentOrder 45 gives batch 1
            // (31..60), then batch 0 (1..30). Each batch is requested from max(startOrder,
            // batchStart) to batchEnd. With startOrder 35 that is 35..60, and batch 0 is skipped
            // because 35 > 30.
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
}

/*
 * Unlocks an episode plus the extra episodes a video reward grants. A missing episode id or a
 * non-positive reward fails only the requested order. Otherwise the extra orders are reserved and
 * published, play addresses are fetched up to the highest order, then success is reported and the
 * try list is updated.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesUnlockFail
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesUnlockSuccess
import com.torbedor.utils.LOG

internal suspend fun EpisodesDetailsFeedViewModel.unlockEpisodesByVideoUnlockRewardBlock(
    videoModel: ExternalVideoModel,
    order: Int,
    playId: String,
    rewardNum: Int,
    totalCount: Int) {
    videoModel.juJiId ?: run {
        LOG.D("EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【$order】剧集解锁失败，未获取到剧集id")
        unlockFinish(EpisodesUnlockFail(playId, listOf(order), "未获取到剧集id"))
        return
    }

    if (rewardNum <= 0) {
        LOG.D("EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【$order】剧集解锁失败，奖励集数为0")

        unlockFinish(EpisodesUnlockFail(playId, listOf(order), "奖励集数为0"))
        return
    }
    // The requested order uses one reward, so rewardNum 3 asks for two more. Orders already being
    // unlocked are dropped so no order is reserved twice, and models without an order fall out in
    // mapNotNull.
    val unlockOrders = getNeedUnlockVideoModels(playId, order, totalCount, rewardNum - 1).filter {
        it.collectionInfo?.order !in _unlockingOrders
    }.mapNotNull {
        it.collectionInfo?.order
    }
    LOG.D("EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【$order】预解锁剧集:${unlockOrders.joinToString()}")
    if (unlockOrders.isNotEmpty()) {
        _unlockingOrders.addAll(unlockOrders)
        unlockingOrdersLiveData.postValue(_unlockingOrders)
    }

    val allOrders = listOf(order) + unlockOrders
    val maxOrder = allOrders.maxOrNull() ?: order
    retryTime = 0
    //请求视频地址
    suspendRequestPlayVideos(playId, order, maxOrder)
    LOG.D("EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【$order】${allOrders.joinToString()}解锁成功")
    unlockFinish(EpisodesUnlockSuccess(playId, allOrders))
    updateTryEpisodesList(playId, maxOrder)
}

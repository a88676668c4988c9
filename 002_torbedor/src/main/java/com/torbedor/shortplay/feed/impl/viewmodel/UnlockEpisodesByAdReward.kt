/*
 * Unlocks the current episode plus any ad-gifted episodes after a rewarded ad, and reports the
 * outcome through unlockFinish. A missing series id, a missing IMine provider or a zero gift
 * amount ends early with EpisodesUnlockFail for just this order. Otherwise the extra orders are
 * added to _unlockingOrders and posted. Videos are then requested from order up to the highest
 * unlocked order, EpisodesUnlockSuccess is reported, and the try-episodes list is refreshed from
 * that highest order.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.task.api.bean.SubTaskItem
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesUnlockFail
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesUnlockSuccess
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.LOG

/**
 * 通过广告奖励解锁本集及赠送的剧集
 */
internal suspend fun EpisodesDetailsFeedViewModel.unlockEpisodesByAdRewardBlock(
    videoModel: ExternalVideoModel,
    order: Int,
    playId: String,
    adSubTaskItem: SubTaskItem?,
    totalCount: Int
) {
    // 获取jujiid
    val juJiId = videoModel.juJiId
    if (juJiId == null) {
        // 获取不到，返回失败
        LOG.D(
            "EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【${order}】剧集解锁失败，未获取到剧集id"
        )
        unlockFinish(
            EpisodesUnlockFail(
                playId, listOf(order), "未获取到剧集id"
            )
        )
        return
    }
    // 获取不到IMine，返回失败
    if (IMine.insOrNull() == null) {
        LOG.D(
            "EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【${order}】剧集解锁失败，获取IMine失败"
        )
        unlockFinish(
            EpisodesUnlockFail(
                playId, listOf(order), "获取IMine失败"
            )
        )
        return
    }
    //获取广告奖励的解锁集数（赠送）
    val reward = adSubTaskItem?.giftInfo?.getOrNull(0)?.amount?.toInt() ?: 0
    // Only the first gift entry is read, and a missing entry or amount counts as 0. The amount
    // includes the current episode, which is why reward - 1 is passed below: an amount of 3 asks
    // for 2 episodes after order.
    if (reward == 0) {
        // 如果奖励集数为0，则解锁失败
        LOG.D(
            "EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【${order}】剧集解锁失败，奖励集数为0"
        )
        unlockFinish(
            EpisodesUnlockFail(
                playId, listOf(order), "奖励集数为0"
            )
        )
        return
    } else {
        //解锁【剧集赠送集数和本集】
        val needUnlockVideoModels = getNeedUnlockVideoModels(
            playId = playId, startOrder = order, totalCount = totalCount, needUnLockNum = reward - 1
        )
        // 过滤不需要调用批量解锁接口的剧集，比如正在解锁中的剧集
        val filterOrders =
            needUnlockVideoModels.filter { !_unlockingOrders.contains(it.collectionInfo?.order) }
                .mapNotNull { it.collectionInfo?.order }
        // Models without an order, and orders already in _unlockingOrders, are dropped before
        // logging, so they are neither re-marked nor reported as part of this unlock.
        LOG.D(
            "EpisodesDetailsFeedViewModel",
            "【解锁】【短剧】【feed】【${order}】预解锁剧集:${filterOrders.joinToString()}"
        )
        // 将需要预解锁的集数添加到解锁中的集合
        if (filterOrders.isNotEmpty()) {
            _unlockingOrders.addAll(filterOrders)
            // Observers are notified only when at least one new order was marked.
            unlockingOrdersLiveData.postValue(_unlockingOrders)
        }
        // 解锁时，包含奖励部分
        val unlockOrders = listOf(order) + filterOrders
        // 刚刚解锁的最新一集
        val newOrder = unlockOrders.maxOrNull() ?: order
        retryTime = 0
        // unlockOrders always contains order, so newOrder is at least order; for order 5 with
        // filtered orders [6, 7], newOrder is 7 and videos 5 to 7 are requested.
        suspendRequestPlayVideos(
            playId = playId, startOrder = order, endOrder = newOrder
        )
        LOG.D(
            "EpisodesDetailsFeedViewModel", "【解锁】【短剧】【feed】【$order】${unlockOrders.joinToString()}解锁成功"
        )
        unlockFinish(
            EpisodesUnlockSuccess(
                playId, unlockOrders
            )
        )
        // The try-episodes list restarts after the newest unlocked order, 7 in that example.
        updateTryEpisodesList(playId = playId, startOrder = newOrder)
    }
}

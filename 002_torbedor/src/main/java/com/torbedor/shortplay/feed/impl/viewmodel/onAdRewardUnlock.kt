/*
 * Claims an ad-reward gift for the current episode, stores on the view model whether a gift came
 * back and how much it was, and then checks whether the reward unlocks episodes.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import com.cy.common.base.creative.IAdEntity
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo

internal suspend fun EpisodesDetailsFeedViewModel.onAdRewardUnlock(
    subTaskInfo: ADTaskInfo?,
    currentVideo: ExternalVideoModel,
    args: Array<out Any?>
) {
    // If the task provider, the response body or the gift list is missing, the function ends
    // early, leaves the flags unchanged and skips the unlock check.
    val param = ITaskProvider.insOrNull()?.drawGift(
        subTaskInfo?.act_id,
        subTaskInfo?.id,
        closeCashierSubTaskInfo?.id ?: "",
        currentVideo.episodesPlayId,
        currentVideo.episodesOrder.toString()
    )?.body ?: return
    val giftInfo = param.gift_info ?: return
    closeCashierSubTaskInfo?.localRewarded = true
    isRewardSuccess = giftInfo.isNotEmpty()
    giftAmount = giftInfo.getOrNull(0)?.amount?.toInt() ?: 0
    val extraInfo = args[0] as? IAdEntity
    checkUnlockEpisodesByAdReward(
        extraInfo, currentVideo,
        subTaskInfo,
        closeCashierSubTaskInfo
    )
}

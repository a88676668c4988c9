/*
 * Shows the cashier text as a centered toast, then emits a tracking event with that text onto the
 * view model's episodes event flow.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesTrackEvent
import com.torbedor.utils.ToastUtil

internal suspend fun EpisodesDetailsFeedViewModel.showAdRewardToast(
    cashierWord: String?,
    externalVideoModel: ExternalVideoModel?,
    taskInfo: ADTaskInfo?
) {
    ToastUtil.centerShow(cashierWord)
    val event = EpisodesTrackEvent(
        "get_toast_content",
        externalVideoModel,
        cashierWord,
        taskInfo?.id ?: ""
    )
    _episodesEventFlow.emit(event)
}

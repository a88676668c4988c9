/*
 * Handles a rewarded-ad outcome for one video. With a reward and a known video, it unlocks that
 * video through the view model and then emits EpisodesAdUnlockSuccessEvent. Without a reward, it
 * emits EpisodesNeedAdUnlockFail carrying feedModeBean. In every case unlockResult receives
 * whether a reward was granted, even when videoModel is null and no event is sent.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesAdUnlockSuccessEvent
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesNeedAdUnlockFail
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean

/**
 * 激励广告结果回调：获得奖励时解锁剧集并发送解锁成功事件，否则发送解锁失败事件
 * @param unlockResult 回调是否解锁
 */
internal class VideoUnlockResult(
    private val unlockResult: ((Boolean) -> Unit)?,
    private val viewModel: EpisodesDetailsFeedViewModel,
    private val feedModeBean: FeedModeBean?
) : (ExternalVideoModel?, Boolean) -> Unit {
    override fun invoke(videoModel: ExternalVideoModel?, hasReward: Boolean) {
        if (hasReward) {
            if (videoModel != null) {
                viewModel.unlockEpisodesByVideoUnlockReward(
                    videoModel
                )
                viewModel.emitEpisodesEvent(
                    EpisodesAdUnlockSuccessEvent(
                        videoModel
                    )
                )
            }
            unlockResult?.invoke(true)
        } else {
            // 未获取奖励
            if (videoModel != null) {
                // Missing collection info falls back to an empty playId and order 0, so the
                // failure event is still emitted.
                viewModel.emitEpisodesEvent(
                    EpisodesNeedAdUnlockFail(
                        playId = videoModel.collectionInfo?.playId ?: "",
                        orders = listOf(
                            videoModel.collectionInfo?.order ?: 0
                        ),
                        feedModeBean
                    )
                )
            }
            unlockResult?.invoke(false)
        }
    }
}

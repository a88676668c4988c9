package com.torbedor.shortplay.feed.impl.player.utils

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.data.TryKVStorage

/** A locked episode offered for a trial: listening (tryType 1) or watching (tryType 2) its first tryDuration seconds. */
fun isTryListenOrWatch(videoModel: ExternalVideoModel): Boolean =
    videoModel.canPlay != 1 && videoModel.tryType != 0 && videoModel.tryDuration > 0

/** A trial episode whose trial can still be played: it has a play URL and its trial is not used up. */
fun canTryListenOrWatch(videoModel: ExternalVideoModel): Boolean =
    isTryListenOrWatch(videoModel) && !videoModel.url.isNullOrEmpty() && !TryKVStorage.isTryOver(videoModel.vid)

/** Makes this episode's trial playable again. */
fun ExternalVideoModel.clearTryOver() = TryKVStorage.clearTryOver(vid)

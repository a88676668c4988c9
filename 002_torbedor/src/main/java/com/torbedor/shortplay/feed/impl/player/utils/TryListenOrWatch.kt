package com.torbedor.shortplay.feed.impl.player.utils

import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.data.TryKVStorage

/** A locked episode (canPlay 2) the server offers a trial of: listen (tryType 1) or watch (2), for tryDuration s. */
fun isTryListenOrWatch(videoModel: ExternalVideoModel?): Boolean =
    videoModel != null && videoModel.canPlay == 2 && videoModel.tryType in 1..2 && videoModel.tryDuration > 0

/** A trial episode whose trial can still run: it has a play URL and its trial has not ended. */
fun canTryListenOrWatch(videoModel: ExternalVideoModel?): Boolean =
    isTryListenOrWatch(videoModel) && !videoModel?.url.isNullOrEmpty() && !TryKVStorage.isTryOver(videoModel?.vid)

@JvmName("canTryListenOrWatchOf")
fun ExternalVideoModel.canTryListenOrWatch(): Boolean = canTryListenOrWatch(this)

/** Lets the trial of this episode run again. */
fun ExternalVideoModel.clearTryOver() = TryKVStorage.clearTryOver(vid)

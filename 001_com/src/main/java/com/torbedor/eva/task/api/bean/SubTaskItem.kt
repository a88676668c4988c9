package com.torbedor.eva.task.api.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One step of an ad task and its reward state. */
@Parcelize
data class SubTaskItem(
    var id: String? = null,
    var rewardStatus: Int = RewardStatus.UN_REWARD.value,
    var localRewarded: Boolean = false,
) : Parcelable {
    fun isLocalRewarded(): Boolean = localRewarded

    enum class RewardStatus(val value: Int) {
        UN_REWARD(0),
        REWARDED(1),
    }
}

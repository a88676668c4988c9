package com.torbedor.eva.task.api.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** One step of an ad task, with its reward state on the server and on this device. */
@Parcelize
data class SubTaskItem(
    var id: String? = null,
    var title: String? = null,
    var reward_status: Int = RewardStatus.UN_REWARD.value,
    var gift_info: ArrayList<GiftInfo>? = null,
    var local_rewarded: Boolean = false,
) : Parcelable {
    val rewardStatus: Int get() = reward_status
    val giftInfo: ArrayList<GiftInfo>? get() = gift_info

    /** Set once the reward was taken on this device. */
    var localRewarded: Boolean
        get() = local_rewarded
        set(value) {
            local_rewarded = value
        }

    /** Whether the reward was already taken on this device. */
    fun isLocalRewarded(): Boolean = local_rewarded

    enum class RewardStatus(val value: Int) { UN_REWARD(0), REWARDED(1) }
}

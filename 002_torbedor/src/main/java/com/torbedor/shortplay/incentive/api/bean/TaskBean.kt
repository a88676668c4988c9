package com.torbedor.shortplay.incentive.api.bean

import com.google.gson.annotations.SerializedName

/** A welfare task: where it counts ([userLimit]), what finishes it ([doneLimit]), its state and reward. */
data class TaskBean(
    var id: String? = null,
    @SerializedName("act_id") var actId: String? = null,
    var title: String? = null,
    /** "un_finished" or "finished". */
    var status: String? = null,
    @SerializedName("reward_amount") var rewardAmount: Int = 0,
    @SerializedName("user_limit") var userLimit: UserLimit? = null,
    @SerializedName("done_limit") var doneLimit: DoneLimit? = null,
) {
    data class UserLimit(@SerializedName("browse_scene") var browseScene: String? = null)

    /** [singleViewDuration]: seconds of browsing that finish the task. */
    data class DoneLimit(@SerializedName("single_view_duration") var singleViewDuration: Int? = null)
}

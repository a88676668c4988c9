/*
 * Holds one ad task's configuration as a Parcelable data class, so it can travel between Android
 * components in a Bundle or Intent. It also derives the next sub-task that still awaits a reward
 * from its sub-task list.
 */
package com.torbedor.eva.task.api.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 通用的广告任务
 */
@Parcelize
data class ADTaskInfo(
    // 广告任务id
    var id: String? = null,
    // 任务名称
    var title: String? = null,
    // 任务主类型
    // feed_stream(卡片广告任务，插入漫画阅读流中的广告类型)
    var type: String? = null,
    // 任务子类型(广告位类型)
    var sub_type: String? = null,
    // 广告样式(混排)
    var ssp_act_id: String? = null,
    // 奖励次数
    var reward_limit_count: Int,
    // 任务信息
    var gift_info: ArrayList<GiftInfo>? = null,
    // 付费用户过滤
    var paid_user_filter: ArrayList<String>? = null,
    // 展示广告个数
    var ad_cnt: Int,
    // 观看占比
    var ad_ratio: Int,
    // 活动id
    var act_id: String? = null,
    // 用户分群id(判断用户是否在分群id)
    var dmp_id: String? = null,
    var pause_second_time: Long? = null,
    var sub_task_list: List<SubTaskItem>? = null,
    // 从第几个广告开始看
    var ad_start_num: Int? = null,
) : Parcelable {
    // 第一个本地未领取且状态为未奖励的子任务
    val unRewardSubTask: SubTaskItem? get() =
        sub_task_list?.firstOrNull {
            // Result is null when sub_task_list is null, empty or has no match. Otherwise list
            // order decides which matching item is returned.
            !it.isLocalRewarded() && it.rewardStatus == SubTaskItem.RewardStatus.UN_REWARD.value
        }
}

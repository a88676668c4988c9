package com.torbedor.eva.task.api

import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.eva.task.api.bean.DrawGiftReply
import com.torbedor.eva.task.api.bean.SubTaskItem
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

/** The ad tasks: their show limits and show counts. */
interface ITaskProvider : IProvider {
    /** Whether the ad task of [type] may show another ad. */
    fun checkAdCanShow(type: String): Boolean

    fun checkAdCanShow(task: ADTaskInfo?): Boolean

    fun updateAdShowTimes(task: ADTaskInfo?)

    fun getAdTaskInfo(type: String): ADTaskInfo?

    /** Fetches the user's ad tasks from the server; [getAdTaskInfo] answers from them. */
    suspend fun getAdTaskList(): List<ADTaskInfo>

    /** How many rewards task [task] still gives: its sub tasks not rewarded yet. */
    fun getAdRemainNum(task: ADTaskInfo?): Int =
        task?.sub_task_list?.count { !it.isLocalRewarded() && it.rewardStatus == SubTaskItem.RewardStatus.UN_REWARD.value } ?: 0

    /** Claims the gift of sub task [subTaskId] of task [taskId] (activity [actId]) for episode [order] of play [playId]. */
    suspend fun drawGift(actId: String?, taskId: String?, subTaskId: String, playId: String, order: String): DrawGiftReply?

    companion object {
        const val PATH = "/plugin/MAIN/task/TaskProvider"

        fun insOrNull(): ITaskProvider? = insOrNull<ITaskProvider>(PATH)
    }
}

package com.torbedor.eva.task.api

import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull

/** The ad tasks: their show limits and show counts. */
interface ITaskProvider : IProvider {
    /** Whether the ad task of [type] may show another ad. */
    fun checkAdCanShow(type: String): Boolean

    fun checkAdCanShow(task: ADTaskInfo?): Boolean

    fun updateAdShowTimes(task: ADTaskInfo?)

    fun getAdTaskInfo(type: String): ADTaskInfo?

    companion object {
        const val PATH = "/plugin/MAIN/task/TaskProvider"

        fun insOrNull(): ITaskProvider? = insOrNull<ITaskProvider>(PATH)
    }
}

package com.torbedor.shortplay.incentive.api.provider

import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull
import com.torbedor.shortplay.incentive.api.base.BaseTaskRepository
import com.torbedor.shortplay.incentive.api.base.LocalTaskManager

/** The welfare-task module: the repositories of its task scenes. */
interface IWelfareTaskProvider : IProvider {
    val browseTaskRepository: BaseTaskRepository?

    /** What the tasks keep on the device. */
    val localTaskManager: LocalTaskManager?

    companion object {
        const val PATH = "/plugin/MAIN/incentive/WelfareTaskProvider"
    }
}

/** The welfare-task module, when one is registered. */
fun welfareTaskOrNull(): IWelfareTaskProvider? = insOrNull<IWelfareTaskProvider>(IWelfareTaskProvider.PATH)

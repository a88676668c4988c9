package com.torbedor.shortplay.incentive.api.provider

import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull
import com.torbedor.shortplay.incentive.api.base.BaseTaskRepository

/** The welfare-task module: the repositories of its task scenes. */
interface IWelfareTaskProvider : IProvider {
    val browseTaskRepository: BaseTaskRepository?

    companion object {
        const val PATH = "/plugin/MAIN/incentive/WelfareTaskProvider"
    }
}

/** The welfare-task module, when one is registered. */
fun welfareTaskOrNull(): IWelfareTaskProvider? = insOrNull<IWelfareTaskProvider>(IWelfareTaskProvider.PATH)

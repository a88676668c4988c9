package com.torbedor.shortplay.incentive.impl

import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.incentive.api.base.BaseTaskRepository
import com.torbedor.shortplay.incentive.api.provider.IWelfareTaskProvider

/** The welfare-task module: the server's task scenes ("browse": tasks done by staying on a page). */
@Route(path = IWelfareTaskProvider.PATH)
object WelfareTaskProvider : IWelfareTaskProvider {
    override val browseTaskRepository: BaseTaskRepository = BaseTaskRepository("browse")
}

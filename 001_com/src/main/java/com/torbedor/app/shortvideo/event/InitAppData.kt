package com.torbedor.app.shortvideo.event

import com.torbedor.utils.LOG

/** What is known about this launch: where it came from and what it opened. */
data class InitAppData(
    var startSource: String? = null,
    var startType: String? = null,
    var deepLinkUrl: String? = null,
    var shortPlayId: String? = null,
    var shortPlayName: String? = null,
    var isFirstInstall: Int = -1,
)

/** This launch's data. */
val initAppData = InitAppData()

/** Changes this launch's data under a lock and logs the result. */
fun updateInitAppData(block: (InitAppData) -> Unit) {
    synchronized(initAppData) {
        block(initAppData)
        LOG.D("InitAppData", initAppData.toString())
    }
}

/*
 * A crash-report service found through the router at PATH.
 */
package com.torbedor.app.apm.api

import com.torbedor.router.api.Router

/** Reports handled errors to the crash monitor. */
interface IMonitorCrash {
    fun reportCustomErr(title: String, type: String, e: Throwable, extra: HashMap<String, String>)

    companion object {
        const val PATH = "/main/apm/MonitorCrash"

        // Null both when nothing is registered at PATH and when the provider there is not an
        // IMonitorCrash.
        fun insOrNull(): IMonitorCrash? = Router.getInstance().getProvider(PATH) as? IMonitorCrash
    }
}

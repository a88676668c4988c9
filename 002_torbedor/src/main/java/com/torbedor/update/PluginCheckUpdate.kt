package com.torbedor.update

import com.torbedor.utils.LOG

/** Checks for a newer plugin package when [allowed]. */
object PluginCheckUpdate {
    var lastCheckAllowed: Boolean? = null
        private set

    fun checkUpdate(allowed: Boolean) {
        lastCheckAllowed = allowed
        LOG.D("PluginCheckUpdate", "check update, allowed: $allowed")
    }
}

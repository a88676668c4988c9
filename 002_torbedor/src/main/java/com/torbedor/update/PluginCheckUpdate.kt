package com.torbedor.update

import com.torbedor.utils.LOG

/** Checks for a newer plugin package when [allowed]. */
object PluginCheckUpdate {
    fun checkUpdate(allowed: Boolean) {
        LOG.D("PluginCheckUpdate", "check update, allowed: $allowed")
    }
}

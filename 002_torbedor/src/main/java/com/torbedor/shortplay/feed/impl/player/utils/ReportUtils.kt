package com.torbedor.shortplay.feed.impl.player.utils

import com.torbedor.utils.LOG

/** Reports a technical fault of the player. */
object ReportUtils {
    @JvmStatic
    fun monitorToServer(msg: String, type: String, extra: Any?) {
        LOG.E("ReportUtils", "$type: $msg ${extra ?: ""}")
    }
}

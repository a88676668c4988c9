package com.cy.common.base.load.fetcher

import android.os.SystemClock
import com.cy.library.logger.ADLog

/** Code ids that failed and are banned for a while: loads skip them until the ban ends. */
object ErrorCodeBanManager {
    private val bannedUntil = mutableMapOf<String, Long>()

    /** Bans [codeId] for [banTimeInSecond] seconds when the time is positive. */
    fun tryAddBanIdCSJ(
        requestPos: String, adSource: String, code: Int, msg: String?, codeId: String,
        backoffSecs: Int, banTimeInSecond: Int,
    ) {
        if (banTimeInSecond <= 0) return
        ADLog.w("CY_ErrorCodeBan", "ban $adSource:$codeId of $requestPos for ${banTimeInSecond}s, code=$code msg=$msg")
        synchronized(bannedUntil) { bannedUntil[codeId] = SystemClock.elapsedRealtime() + banTimeInSecond * 1000L }
    }

    fun isBanned(codeId: String): Boolean = synchronized(bannedUntil) {
        (bannedUntil[codeId] ?: 0L) > SystemClock.elapsedRealtime()
    }
}

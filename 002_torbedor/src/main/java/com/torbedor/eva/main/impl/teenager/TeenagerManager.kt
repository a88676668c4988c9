package com.torbedor.eva.main.impl.teenager

import com.torbedor.app.host.api.host
import com.torbedor.mmkvstore.KVStorage

/** Teenager mode: a switch kept in the app's storage. */
object TeenagerManager : KVStorage() {
    private const val STORE = "teenager_config"
    private const val KEY_MODE = "teenager_mode"

    /** Channels whose builds start without the teenager prompt. */
    private val whiteChannels = emptySet<String>()

    fun enterTeenagerMode() = doCommit(obtainEditor(STORE).putBoolean(KEY_MODE, true))

    fun exitTeenagerMode() = doCommit(obtainEditor(STORE).putBoolean(KEY_MODE, false))

    fun isInTeenagerMode(): Boolean = obtainSP(STORE).getBoolean(KEY_MODE, false)

    fun isInWhiteChannelList(): Boolean = host().channelId in whiteChannels
}

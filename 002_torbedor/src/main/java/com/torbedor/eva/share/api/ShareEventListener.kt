package com.torbedor.eva.share.api

/** Told how a share ended. */
interface ShareEventListener {
    fun onShareSuccess()

    fun onShareFail()
}

package com.torbedor.shortplay.ad.api

import android.app.Activity
import android.os.Bundle

/** Gets an ad position's replies (action in [reply]). */
interface Callback {
    fun onReply(reply: Bundle?, vararg obj: Any?)
}

/** One ad position: loads and shows its ads. */
interface IAdPosManager {
    fun loadAd(activity: Activity?, param: Bundle?, callback: Callback? = null): Bundle?
}

package com.torbedor.shortplay.ad.api

import android.app.Activity
import android.os.Bundle
import android.view.View

/** One ad position as a page drives it: load, show, hide, and the replies through the transact callback. */
interface IAdPosManager {
    fun onAdShow(activity: Activity?, param: Bundle?): Bundle?

    fun onAdDismiss(activity: Activity?, param: Bundle?): Bundle?

    fun onAdResume(activity: Activity?, param: Bundle?): Bundle?

    fun onAdHide(activity: Activity?, param: Bundle?): Bundle?

    fun setPos(pos: String) {}

    /** Sets the callback the position replies to. */
    fun transact(param: Bundle? = null, callback: Callback?): Bundle?

    fun getAdView(activity: Activity?, param: Bundle?): View?

    fun setExtras(extras: Bundle?)

    fun loadAd(activity: Activity?, param: Bundle?, callback: Callback? = null): Bundle?

    fun onDestroy()
}

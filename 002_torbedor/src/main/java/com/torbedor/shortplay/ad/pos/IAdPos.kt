package com.torbedor.shortplay.ad.pos

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.torbedor.shortplay.ad.api.Callback

/** An ad position that loads and holds rendered ads. */
interface IAdPos {
    fun getAdView(activity: Activity?, param: Bundle?): View?

    fun loadAd(useCache: Boolean, listener: ILoadAdInterceptListener?)

    fun onAdShow(activity: Activity?, param: Bundle?)

    fun onAdDismiss()

    fun onAdPause()

    fun onAdResume()

    fun onAdHide()

    fun onDestroy()

    fun transact(param: Bundle?, callback: Callback?): Bundle?

    fun setExtras(param: Bundle?)

    fun setBookId(bookId: String?)

    fun prepareShowAd(param: Bundle?): Bundle?

    /** Hears about a load of the position. */
    interface ILoadAdInterceptListener
}

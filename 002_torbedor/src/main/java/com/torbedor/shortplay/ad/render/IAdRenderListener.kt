/*
 * Receives a rendered ad's events, keyed by ad source and source id. FeedAdRender calls
 * onAdRegister after registration, onAdExpose and onAdClick from the SDK, onAdShow when the page
 * shows the ad, and onAdDismissed on destroy.
 */
package com.torbedor.shortplay.ad.render

import android.os.Bundle
import android.view.View

/** Events of a rendered ad. */
interface IAdRenderListener {
    fun onAdShow(adSource: String?, adSourceId: String?, extra: Bundle?)

    fun onAdExpose(adSource: String?, adSourceId: String?, extra: Bundle?)

    fun onAdDismissed(adSource: String?, adSourceId: String?, extra: Bundle?)

    fun onAdRegister(adSource: String?, adSourceId: String?, extra: Bundle?, adView: View?)

    fun onAdClick(adSource: String?, adSourceId: String?, extra: Bundle?)

    fun onCustomEvent(eventType: String?, extra: Bundle?, vararg any: Any?)
}

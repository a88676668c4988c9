package com.torbedor.shortplay.ad.render

/** An ad was loaded and rendered. */
interface IFirstAdLoadedListener {
    fun onLoadAd()
}

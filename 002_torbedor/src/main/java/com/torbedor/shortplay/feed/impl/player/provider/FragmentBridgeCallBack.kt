package com.torbedor.shortplay.feed.impl.player.provider

/** A page told when the app's config request has succeeded. */
interface FragmentBridgeCallBack {
    fun onConfigRequestSuccess()
}

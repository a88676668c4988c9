package com.torbedor.shortplay.feed.impl.player.provider

/** The page that may take the back press first; true when it did. */
interface FragmentCallback {
    fun onBackPressed(): Boolean
}

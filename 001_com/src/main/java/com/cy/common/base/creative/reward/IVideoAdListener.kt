/*
 * Marked in T, so a listener for a supertype accepts a subtype's ad.
 */
package com.cy.common.base.creative.reward

/** Playback of an ad's video. */
interface IVideoAdListener<in T> {
    fun onVideoAdComplete(ad: T)

    fun onVideoAdStartPlay(ad: T)

    fun onVideoAdPaused(ad: T)

    fun onVideoAdContinuePlay(ad: T)

    fun onVideoError(code: Int, message: String)
}

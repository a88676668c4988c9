/*
 * Feed configuration provider returning fixed H5 path and agreement URLs, a theater navigation key
 * and the current resumed page info taken from SensorTrack.
 */
package com.torbedor.app.shortvideo.provider

import com.torbedor.app.host.api.host
import com.torbedor.app.shortvideo.init.track.SensorTrack
import com.torbedor.shortplay.feed.api.provider.IFeedCfgProvider
import kotlin.Pair

object FeedCfgProviderObj : IFeedCfgProvider {

    @JvmField
    val isSandbox = host().dg == 4

    override fun getCurrentOnResumePageInfo(): Pair<String?, String?> = SensorTrack.getCurrentOnResumePageInfo()

    override fun getTheaterNavKey(): String = if (isSandbox) "newstv" else "newstv"

    /**
     * Uses getTheaterNavKey, so both keys always match.
     */
    override fun getTheaterNavKeyReviewing(): String = theaterNavKey

    override fun getH5PathRechargeHalf(): String {
        return "/paid-playlet/xianying/recharge-popup.html"
    }

    override fun getUrlPrivacyAgreement(): String {
        return "https://agreements.example/agreement-service/privacy.html"
    }

    override fun getUrlUserProtocol(): String {
        return "https://agreements.example/agreement-service/user-protocol.html"
    }

}

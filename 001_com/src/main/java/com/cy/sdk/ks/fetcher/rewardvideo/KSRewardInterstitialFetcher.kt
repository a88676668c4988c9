/*
 * Plugs Kuaishou interstitial loading into the shared reward flow. Each loaded interstitial is
 * wrapped as a KsRewardInterstitialAd and priced from its ecpm when bidding.
 */
package com.cy.sdk.ks.fetcher.rewardvideo

import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.sdk.ks.entity.rewardvideo.KsRewardInterstitialAd
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

/** Kuaishou interstitials served as rewards. */
class KSRewardInterstitialFetcher(loadParam: FetcherLoadParam) : KSBaseRewardFetcher<KsInterstitialAd>(loadParam) {
    override fun request(
        manager: KsLoadManager, scene: KsScene, onLoad: (List<KsInterstitialAd>?) -> Unit, onError: (Int, String?) -> Unit,
    ) = manager.loadInterstitialAd(scene, object : KsLoadManager.InterstitialAdListener {
        override fun onInterstitialAdLoad(ads: List<KsInterstitialAd>?) = onLoad(ads)
        // SDK errors reach the base fetcher unchanged, where they are logged with the code id and
        // passed to onFail.
        override fun onError(code: Int, msg: String?) = onError(code, msg)
    })

    override fun wrap(ad: KsInterstitialAd): IRewardEntity = KsRewardInterstitialAd(ad, loadParam)

    override fun ecpm(ad: KsInterstitialAd) = ad.ecpm
}

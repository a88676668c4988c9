/*
 * Plugs Kuaishou reward video loading into the shared reward flow. Each loaded video is wrapped as
 * a KSRewardVideoAd and priced from its ecpm when bidding.
 */
package com.cy.sdk.ks.fetcher.rewardvideo

import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.sdk.ks.entity.rewardvideo.KSRewardVideoAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene

/** Kuaishou reward videos. */
class KSRewardVideoFetcher(loadParam: FetcherLoadParam) : KSBaseRewardFetcher<KsRewardVideoAd>(loadParam) {
    override fun request(
        manager: KsLoadManager, scene: KsScene, onLoad: (List<KsRewardVideoAd>?) -> Unit, onError: (Int, String?) -> Unit,
    ) = manager.loadRewardVideoAd(scene, object : KsLoadManager.RewardVideoAdListener {
        // Null or empty lists pass through and become AdIsNull in the base fetcher.
        override fun onRewardVideoAdLoad(ads: List<KsRewardVideoAd>?) = onLoad(ads)
        override fun onError(code: Int, msg: String?) = onError(code, msg)
    })

    override fun wrap(ad: KsRewardVideoAd): IRewardEntity = KSRewardVideoAd(ad, loadParam)

    override fun ecpm(ad: KsRewardVideoAd) = ad.ecpm
}

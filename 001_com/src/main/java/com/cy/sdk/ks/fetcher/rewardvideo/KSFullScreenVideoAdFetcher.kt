/*
 * Plugs Kuaishou full-screen video loading into the shared reward flow. The SDK's load listener
 * forwards unchanged to the base fetcher's callbacks. Each ad is wrapped as a KSFullScreenVideoAd
 * and priced from its own ecpm.
 */
package com.cy.sdk.ks.fetcher.rewardvideo

import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.sdk.ks.entity.rewardvideo.KSFullScreenVideoAd
import com.kwad.sdk.api.KsFullScreenVideoAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsScene

/** Kuaishou full-screen videos served as rewards. */
class KSFullScreenVideoAdFetcher(loadParam: FetcherLoadParam) : KSBaseRewardFetcher<KsFullScreenVideoAd>(loadParam) {
    override fun request(
        manager: KsLoadManager, scene: KsScene, onLoad: (List<KsFullScreenVideoAd>?) -> Unit, onError: (Int, String?) -> Unit,
    ) = manager.loadFullScreenVideoAd(scene, object : KsLoadManager.FullScreenVideoAdListener {
        // The list is passed as it comes; the base fetcher turns null or empty into AdIsNull.
        override fun onFullScreenVideoAdLoad(ads: List<KsFullScreenVideoAd>?) = onLoad(ads)
        override fun onError(code: Int, msg: String?) = onError(code, msg)
    })

    override fun wrap(ad: KsFullScreenVideoAd): IRewardEntity = KSFullScreenVideoAd(ad, loadParam)

    override fun ecpm(ad: KsFullScreenVideoAd) = ad.ecpm
}

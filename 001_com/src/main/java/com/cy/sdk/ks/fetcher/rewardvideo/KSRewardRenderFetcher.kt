/*
 * Plugs Kuaishou native ad loading into the shared reward flow. Each loaded ad becomes a reward
 * that the app lays out itself, priced from its ecpm when bidding.
 */
package com.cy.sdk.ks.fetcher.rewardvideo

import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.creative.reward.render.SelfRenderRewardEntity
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.sdk.ks.entity.KSSelfRenderAd
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene

/** Kuaishou native ads served as rewards. */
class KSRewardRenderFetcher(loadParam: FetcherLoadParam) : KSBaseRewardFetcher<KsNativeAd>(loadParam) {
    override fun request(
        manager: KsLoadManager, scene: KsScene, onLoad: (List<KsNativeAd>?) -> Unit, onError: (Int, String?) -> Unit,
    ) = manager.loadNativeAd(scene, object : KsLoadManager.NativeAdListener {
        override fun onNativeAdLoad(ads: List<KsNativeAd>?) = onLoad(ads)
        override fun onError(code: Int, msg: String?) = onError(code, msg)
    })

    /**
     * Two layers: the native ad becomes a KSSelfRenderAd, which SelfRenderRewardEntity presents as
     * a reward; both use the same loadParam.
     */
    override fun wrap(ad: KsNativeAd): IRewardEntity = SelfRenderRewardEntity(KSSelfRenderAd(ad, loadParam), loadParam)

    override fun ecpm(ad: KsNativeAd) = ad.ecpm
}

/*
 * Loads a Baidu express interstitial for a reward slot. It creates the SDK ad, wraps it in
 * BaiduRewardInterstitialAd and applies the bid floor when bidding. It then registers the
 * wrapper's listener and starts the request.
 */
package com.cy.sdk.baidu.fetcher.rewardvideo

import com.baidu.mobads.sdk.api.ExpressInterstitialAd
import com.cy.common.base.constant.Error
import com.cy.common.base.creative.reward.IRewardEntity
import com.cy.common.base.load.fetcher.BaseFetcher
import com.cy.common.base.load.fetcher.FetcherLoadParam
import com.cy.sdk.baidu.entity.rewardvideo.BaiduRewardInterstitialAd

class BaiduRewardInterstitialFetcher(loadParam: FetcherLoadParam) : BaseFetcher<List<IRewardEntity>>(loadParam) {


    override fun realLoad(
        onAdFetched: (List<IRewardEntity>) -> Unit,
        onFail: (Error) -> Unit
    ) {
        //创建Baidu广告加载器
        val mAdView = ExpressInterstitialAd(context, codeId)
        val nativeAd = BaiduRewardInterstitialAd(mAdView, loadParam)
        // The floor is applied only in bidding mode, and only when biddingFloor is non-null.
        if (nativeAd.isBidding()) {
            biddingFloor?.let {
                mAdView.setBidFloor(it.toInt())
            }
        }

        // The listener is attached before load() so that callbacks from the request reach
        // onAdFetched and onFail.
        mAdView.setLoadListener(
            nativeAd.getInteractionListener(
                onAdFetched,
                onFail,
                backFun
            )
        )
        onRequestStart()
        mAdView.load()
    }


}

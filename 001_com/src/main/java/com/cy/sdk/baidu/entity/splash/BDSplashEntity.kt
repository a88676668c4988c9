/*
 * Wraps a Baidu splash fetcher as a splash entity. The base class gets the fetcher's load
 * parameters, and destroy, rendering and both bidding results all go straight to the fetcher.
 */
package com.cy.sdk.baidu.entity.splash

import android.view.ViewGroup
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.splash.BaseSplashEntity
import com.cy.sdk.baidu.fetcher.BaiduSplashFetcher

class BDSplashEntity(@JvmField val fetcher: BaiduSplashFetcher) :
    BaseSplashEntity(fetcher.loadParam) {

    override fun onDestroy() {
        fetcher.onDestroy()
    }

    override fun renderSplashReal(container: ViewGroup) {
        fetcher.renderSplashReal(container)
    }

    override fun returnBiddingResultAtLoss(winAd: IAdEntity) {
        fetcher.returnBiddingResultAtLoss(winAd)
    }

    override fun returnBiddingResultAtWin(nextMaxPrice: Double) {
        fetcher.returnBiddingResultAtWin(nextMaxPrice)
    }

}

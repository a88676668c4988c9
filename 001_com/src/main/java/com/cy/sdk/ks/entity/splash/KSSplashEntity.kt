/*
 * Wraps a KSSplashFetcher as a splash entity by forwarding destroy, splash rendering and bidding
 * win or loss reports to that fetcher.
 */
package com.cy.sdk.ks.entity.splash

import android.view.ViewGroup
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.creative.splash.BaseSplashEntity
import com.cy.sdk.ks.fetcher.KSSplashFetcher

/**
 * @Description: 快手开屏Entity.
 */
class KSSplashEntity(val fetcher: KSSplashFetcher) :
    BaseSplashEntity(fetcher.loadParam) {

    override fun onDestroy() {
        fetcher.onDestroy()
    }

    override fun renderSplashReal(container: ViewGroup) {
        fetcher.renderSplashReal(container)
    }

    override fun returnBiddingResultAtWin(nextMaxPrice: Double) {
        // Passes this entity's own price along with the next-highest price, so the fetcher gets
        // both values for the win report.
        fetcher.returnBiddingResultAtWin(nextMaxPrice, price)
    }

    override fun returnBiddingResultAtLoss(winAd: IAdEntity) {
        fetcher.returnBiddingResultAtLoss(winAd)
    }
}

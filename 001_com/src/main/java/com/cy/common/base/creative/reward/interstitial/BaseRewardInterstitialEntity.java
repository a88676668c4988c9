/*
 * Adds nothing to BaseRewardEntity; only its type sets apart reward ads backed by an interstitial.
 */
package com.cy.common.base.creative.reward.interstitial;

import com.cy.common.base.creative.reward.BaseRewardEntity;
import com.cy.common.base.load.fetcher.FetcherLoadParam;

/** An interstitial ad served as a reward. */
public abstract class BaseRewardInterstitialEntity<T> extends BaseRewardEntity<T> {
    public BaseRewardInterstitialEntity(FetcherLoadParam loadParam) {
        super(loadParam);
    }
}

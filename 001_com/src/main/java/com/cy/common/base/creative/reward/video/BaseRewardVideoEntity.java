/*
 * Adds nothing of its own to the reward entity: the constructor only passes the load parameters up
 * to BaseRewardEntity.
 */
package com.cy.common.base.creative.reward.video;

import com.cy.common.base.creative.reward.BaseRewardEntity;
import com.cy.common.base.load.fetcher.FetcherLoadParam;

/** A reward video ad. */
public abstract class BaseRewardVideoEntity<T> extends BaseRewardEntity<T> {
    public BaseRewardVideoEntity(FetcherLoadParam loadParam) {
        super(loadParam);
    }
}

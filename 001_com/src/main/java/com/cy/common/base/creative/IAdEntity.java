package com.cy.common.base.creative;

import com.cy.common.base.bean.FunBoolResult;
import com.cy.common.base.creative.price.PriceInfo;

/** One loaded ad of any kind. */
public interface IAdEntity {
    /** The ad network (SDK source) that served it. */
    String getAdSource();

    String getCodeId();

    String getRequestPos();

    String getExposePos();

    /** The id of the load that fetched it. */
    String getScheduleId();

    String getSdkRequestId();

    PriceInfo getBiddingPrice();

    void setBiddingPrice(PriceInfo price);

    /** The price in cents: the bidding price, else 0. */
    double getPrice();

    /** Whether the ad can no longer be shown, and why. */
    FunBoolResult isInvalidBySelf();

    void returnBiddingResultAtWin(double nextMaxPrice);

    void returnBiddingResultAtLoss(IAdEntity winAd);

    void onDestroy();
}

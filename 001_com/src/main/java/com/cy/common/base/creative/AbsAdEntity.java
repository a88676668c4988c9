/*
 * Holds the state every concrete ad shares, taken from the fetch parameters it was loaded with:
 * context, positions, code id, price and material. Context, positions and code id are copied once
 * in the constructor, while source and schedule id are read from loadParam on each call. The
 * bidding and destroy hooks do nothing here, and the event methods report under the expose
 * position.
 */
package com.cy.common.base.creative;

import android.app.Activity;
import android.content.Context;

import com.cy.common.base.adupload.AbsAdMaterial;
import com.cy.common.base.bean.FunBoolResult;
import com.cy.common.base.creative.price.PriceInfo;
import com.cy.common.base.load.fetcher.FetcherLoadParam;
import com.cy.common.base.tech.TechEventManager;

/** What every ad entity shares: its load parameters, price, material and event reports. */
public abstract class AbsAdEntity implements IAdEntity {
    public final FetcherLoadParam loadParam;
    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = "CY_" + getClass().getSimpleName();
    protected final Context context;
    protected final String requestPos;
    protected final String exposePos;
    protected final String codeId;
    protected AbsAdMaterial adMaterialInfo;
    private PriceInfo biddingPrice;
    private String sdkRequestId;

    public AbsAdEntity(FetcherLoadParam loadParam) {
        this.loadParam = loadParam;
        this.context = loadParam.getContext();
        this.requestPos = loadParam.getRequestPos();
        this.exposePos = loadParam.getExposePos();
        this.codeId = loadParam.getCodeId();
    }

    @Override
    public String getAdSource() {
        return loadParam.getAdSource();
    }

    @Override
    public String getCodeId() {
        return codeId;
    }

    @Override
    public String getRequestPos() {
        return requestPos;
    }

    @Override
    public String getExposePos() {
        return exposePos;
    }

    @Override
    public String getScheduleId() {
        return loadParam.getFetcherUniqueId();
    }

    @Override
    public String getSdkRequestId() {
        return sdkRequestId;
    }

    public void setSdkRequestId(String sdkRequestId) {
        this.sdkRequestId = sdkRequestId;
    }

    public boolean isBidding() {
        return loadParam.isBidding();
    }

    @Override
    public PriceInfo getBiddingPrice() {
        return biddingPrice;
    }

    @Override
    public void setBiddingPrice(PriceInfo price) {
        this.biddingPrice = price;
    }

    @Override
    public double getPrice() {
        return biddingPrice == null ? 0 : biddingPrice.getPrice();
    }

    public AbsAdMaterial getAdMaterialInfo() {
        return adMaterialInfo;
    }

    /** An ad loaded for a page that has finished is shown with that page: it is no use to another. */
    @Override
    public FunBoolResult isInvalidBySelf() {
        // Only an Activity context can make an ad invalid; an ad loaded with any other context
        // never is, by this check.
        boolean pageGone = context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
        return new FunBoolResult(pageGone, pageGone ? "its page finished" : "");
    }

    @Override
    public void returnBiddingResultAtWin(double nextMaxPrice) {
    }

    @Override
    public void returnBiddingResultAtLoss(IAdEntity winAd) {
    }

    @Override
    public void onDestroy() {
    }

    protected void report(String event) {
        // The detail joins source and code id, so source src with code id 123 gives src:123.
        TechEventManager.INSTANCE.reportByPos(exposePos, event, getAdSource() + ":" + codeId);
    }

    public void exposeEvent() {
        report("ad_expose");
    }

    public void clickEvent() {
        report("ad_click");
    }

    @Override
    public String toString() {
        // Used wherever an entity is logged or traced as text, such as the tech events of the
        // material trace.
        return getClass().getSimpleName() + "(" + getAdSource() + ", " + codeId + ", " + requestPos + ")";
    }
}

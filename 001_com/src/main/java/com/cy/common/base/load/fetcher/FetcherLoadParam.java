/*
 * Carries what one fetcher needs for one slot: the app's FlowLoadParam plus the slot's network,
 * code id, ad type, bidding and ban settings, which are set after construction. Context and
 * positions are read from the FlowLoadParam rather than copied, so they match the app's request.
 * Each instance gets its own random id, which fetchers expose as their unique id. adTypeString
 * builds the text that BaseFetcher writes in its request logs.
 */
package com.cy.common.base.load.fetcher;

import android.content.Context;

import com.cy.common.base.load.FlowLoadParam;

import java.util.UUID;

/** One load of one slot: the app's request with the slot's network, code id and ad type. */
public class FetcherLoadParam {
    private final FlowLoadParam flowLoadParam;
    /**
     * A random UUID for each instance, so two loads of the same code id still have different ids.
     */
    private final String fetcherUniqueId = UUID.randomUUID().toString();
    /**
     * Starts empty, and setCodeId turns null into empty, so getCodeId never returns null.
     */
    private String codeId = "";
    /**
     * Starts empty, but setAdSource stores null as given.
     */
    private String adSource = "";
    private String adType;
    private String adSecondType;
    private boolean bidding;
    private String biddingFloor;
    private boolean portraitVideoAd;
    private boolean templateRenderAd;
    private boolean drawNative;
    /**
     * Both are 0 until they are set.
     */
    private int backoffSecsIntValue;
    private int banTimeInSecond;

    public FetcherLoadParam(FlowLoadParam flowLoadParam) {
        this.flowLoadParam = flowLoadParam;
    }

    public FlowLoadParam getFlowLoadParam() { return flowLoadParam; }

    public Context getContext() { return flowLoadParam.getContext(); }

    public String getRequestPos() { return flowLoadParam.getRequestPos(); }

    public String getExposePos() { return flowLoadParam.getExposePos(); }

    public String getFetcherUniqueId() { return fetcherUniqueId; }

    public String getCodeId() { return codeId; }

    public void setCodeId(String codeId) { this.codeId = codeId == null ? "" : codeId; }

    public String getAdSource() { return adSource; }

    public void setAdSource(String adSource) { this.adSource = adSource; }

    public String getAdType() { return adType; }

    public void setAdType(String adType) { this.adType = adType; }

    public String getAdSecondType() { return adSecondType; }

    public void setAdSecondType(String adSecondType) { this.adSecondType = adSecondType; }

    public boolean isBidding() { return bidding; }

    public void setBidding(boolean bidding) { this.bidding = bidding; }

    public String getBiddingFloor() { return biddingFloor; }

    public void setBiddingFloor(String biddingFloor) { this.biddingFloor = biddingFloor; }

    public boolean isPortraitVideoAd() { return portraitVideoAd; }

    public void setPortraitVideoAd(boolean portraitVideoAd) { this.portraitVideoAd = portraitVideoAd; }

    public boolean isTemplateRenderAd() { return templateRenderAd; }

    public void setTemplateRenderAd(boolean templateRenderAd) { this.templateRenderAd = templateRenderAd; }

    public boolean isDrawNative() { return drawNative; }

    public void setDrawNative(boolean drawNative) { this.drawNative = drawNative; }

    public int getBackoffSecsIntValue() { return backoffSecsIntValue; }

    public void setBackoffSecsIntValue(int backoffSecsIntValue) { this.backoffSecsIntValue = backoffSecsIntValue; }

    public int getBanTimeInSecond() { return banTimeInSecond; }

    public void setBanTimeInSecond(int banTimeInSecond) { this.banTimeInSecond = banTimeInSecond; }

    public String adTypeString() {
        // Unset types print as null; for example, source net, code id 123 and pos home give
        // source=net, codeId=123, adType=null, adSecondType=null, pos=home.
        return "source=" + adSource + ", codeId=" + codeId + ", adType=" + adType + ", adSecondType=" + adSecondType
                + ", pos=" + getRequestPos();
    }
}

// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.ExpressInterstitialAd): loads an interstitial and shows
// it as a plain view with a close button.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.internal.AdInstanceInfo;
import com.baidu.mobads.sdk.internal.AdProd;
import com.baidu.mobads.sdk.internal.AdStub;

import java.util.Map;

public class ExpressInterstitialAd {
    private final Context context;
    private final String placeId;
    private final AdProd mNativeInterstitialAdProd = new AdProd();
    private ExpressInterstitialListener listener;
    private int bidFloor;

    public ExpressInterstitialAd(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    public void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdStub.post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(placeId)) {
                listener.onNoAd(1040001, "no ad placement id");
                return;
            }
            // The ad is built locally, not fetched from Baidu's servers, so any non-empty slot id
            // loads.
            mNativeInterstitialAdProd.setAdInstanceInfo(new AdInstanceInfo(AdStub.material(placeId, "interstitial")));
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    public void show(Context ctx) {
        AdInstanceInfo info = mNativeInterstitialAdProd.getAdInstanceInfo();
        if (info == null || listener == null) return;
        // Shows a plain overlay view rather than the SDK's rendered creative, and nothing without
        // an Activity context.
        if (AdStub.overlay(ctx != null ? ctx : context, info.getOriginJsonObject().optString("tit"),
                listener::onAdClick, listener::onAdClose) != null) {
            listener.onADExposed();
        }
    }

    public void destroy() {
    }

    public String getECPMLevel() {
        return AdStub.ecpm(bidFloor);
    }

    public Object getAdDataForKey(String key) {
        AdInstanceInfo info = mNativeInterstitialAdProd.getAdInstanceInfo();
        return info == null ? null : info.getOriginJsonObject().opt(key);
    }

    public void biddingSuccess(Map<String, Object> result, Object listener) {
    }

    public void biddingFail(Map<String, Object> result, Object listener) {
    }
}

// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.SplashAd): loads a splash ad and shows it as a plain view.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.internal.AdInstanceInfo;
import com.baidu.mobads.sdk.internal.AdProd;
import com.baidu.mobads.sdk.internal.AdStub;

import java.util.Map;

public class SplashAd {
    private final Context context;
    private final String placeId;
    private final SplashInteractionListener listener;
    private final AdProd mAdProd = new AdProd();
    private int bidFloor;
    private View shown;

    /**
     * The request parameters are dropped here; the SDK uses them in its request.
     */
    public SplashAd(Context context, String placeId, RequestParameters params, SplashInteractionListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    /** Loads and caches the ad; a request without a slot id fails. */
    public void load() {
        AdStub.post(() -> {
            if (TextUtils.isEmpty(placeId)) {
                listener.onAdFailed("no ad placement id");
                return;
            }
            mAdProd.setAdInstanceInfo(new AdInstanceInfo(AdStub.material(placeId, "splash")));
            listener.onADLoaded();
            listener.onAdCacheSuccess();
        });
    }

    /** Shows the plain splash view in the container; a tap on it is a click, the close button skips. */
    public void show(ViewGroup container) {
        if (mAdProd.getAdInstanceInfo() == null || container == null) return;
        shown = AdStub.plainView(container.getContext(), mAdProd.getAdInstanceInfo().getOriginJsonObject().optString("tit"),
                listener::onAdClick);
        // A long press stands in for the SDK's skip button: it removes the view, then reports skip
        // and dismissal.
        shown.setOnLongClickListener(v -> {
            dismiss(true);
            return true;
        });
        container.addView(shown, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdPresent();
        listener.onAdExposed();
        AdStub.postDelayed(() -> dismiss(false), AdStub.PLAY_MILLIS);
    }

    private void dismiss(boolean skipped) {
        if (shown == null) return;
        if (shown.getParent() instanceof ViewGroup) ((ViewGroup) shown.getParent()).removeView(shown);
        shown = null;
        if (skipped) listener.onAdSkip();
        listener.onAdDismissed();
    }

    public void destroy() {
        shown = null;
    }

    public String getECPMLevel() {
        return AdStub.ecpm(bidFloor);
    }

    public Object getAdDataForKey(String key) {
        AdInstanceInfo info = mAdProd.getAdInstanceInfo();
        return info == null ? null : info.getOriginJsonObject().opt(key);
    }

    public void biddingSuccess(Map<String, Object> result, Object listener) {
    }

    public void biddingFail(Map<String, Object> result, Object listener) {
    }
}

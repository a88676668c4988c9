// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.BaiduNativeManager): loads feed and portrait-video ads.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.internal.AdStub;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeManager {
    private final Context context;
    private final String placeId;
    private int bidFloor;

    public BaiduNativeManager(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    public void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void loadFeedAd(RequestParameters params, FeedAdListener listener) {
        load(params, listener, false);
    }

    public void loadPortraitVideoAd(RequestParameters params, PortraitVideoAdListener listener) {
        load(params, listener, true);
    }

    /** One ad built from the request; a request without a slot id gets onNoAd. */
    private void load(RequestParameters params, FeedAdListener listener, boolean video) {
        AdStub.post(() -> {
            if (TextUtils.isEmpty(placeId)) {
                listener.onNoAd(1040001, "no ad placement id", null);
                return;
            }
            // Exactly one ad is built locally with no network request, unlike the SDK, which
            // fetches ads from Baidu's servers and may return several or none.
            List<NativeResponse> ads = new ArrayList<>();
            ads.add(new NativeResponse(placeId, video, params == null ? 0 : params.getWidth(),
                    params == null ? 0 : params.getHeight(), AdStub.ecpm(bidFloor), listener));
            listener.onNativeLoad(ads);
        });
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNoAd(int code, String message, NativeResponse response);

        void onNativeFail(int code, String message, NativeResponse response);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public interface PortraitVideoAdListener extends FeedAdListener {
        void onAdClick();
    }
}

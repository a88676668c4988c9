// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.NativeResponse): one loaded native ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import com.baidu.mobads.sdk.internal.AdInstanceInfo;
import com.baidu.mobads.sdk.internal.AdStub;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NativeResponse {
    private final AdInstanceInfo mAdInstanceInfo;
    private final boolean video;
    private final int width;
    private final int height;
    private final String ecpmLevel;
    private final BaiduNativeManager.FeedAdListener loadListener;

    NativeResponse(String placeId, boolean video, int width, int height, String ecpmLevel,
                   BaiduNativeManager.FeedAdListener loadListener) {
        this.mAdInstanceInfo = new AdInstanceInfo(AdStub.material(placeId, video ? "video" : "feed"));
        this.video = video;
        // Video ads are made portrait: the smaller requested side becomes the width, so 1280 by
        // 720 gives 720 wide and 1280 high, where the SDK takes sizes from the served creative.
        this.width = video ? Math.min(width, height) : width;
        this.height = video ? Math.max(width, height) : height;
        this.ecpmLevel = ecpmLevel;
        this.loadListener = loadListener;
    }

    private JSONObject json() {
        return mAdInstanceInfo.getOriginJsonObject();
    }

    public String getTitle() {
        return json().optString("tit");
    }

    public String getDesc() {
        return json().optString("desc");
    }

    public String getIconUrl() {
        return json().optString("curl") + "&icon=1";
    }

    public String getImageUrl() {
        return json().optString("curl") + "&img=1";
    }

    public String getBrandName() {
        return "baidu";
    }

    public String getAdLogoUrl() {
        return "";
    }

    public List<String> getMultiPicUrls() {
        return Collections.singletonList(getImageUrl());
    }

    public String getAdMaterialType() {
        return (video ? MaterialType.VIDEO : MaterialType.NORMAL).getValue();
    }

    public int getMainPicWidth() {
        return width;
    }

    public int getMainPicHeight() {
        return height;
    }

    public int getContainerWidth() {
        return width;
    }

    public int getContainerHeight() {
        return height;
    }

    public boolean isNeedDownloadApp() {
        return false;
    }

    public int getDownloadStatus() {
        return -1;
    }

    public String getAppVersion() {
        return "";
    }

    public long getAppSize() {
        return 0;
    }

    public String getPublisher() {
        return "";
    }

    public String getAppPermissionLink() {
        return "";
    }

    public String getAppPrivacyLink() {
        return "";
    }

    public String getAppFunctionLink() {
        return "";
    }

    public String getECPMLevel() {
        return ecpmLevel;
    }

    public Object getAdDataForKey(String key) {
        return json().opt(key);
    }

    public void biddingSuccess(Map<String, Object> result, Object listener) {
    }

    public void biddingFail(Map<String, Object> result, Object listener) {
    }

    public boolean isAdAvailable(Context context) {
        // Always true here; the SDK reports false once a loaded ad has expired.
        return true;
    }

    /** Clicks on the click views report clicks; the ad counts as exposed once registered. */
    public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        View.OnClickListener click = v -> {
            // Portrait video ads report clicks through their load listener.
            if (loadListener instanceof BaiduNativeManager.PortraitVideoAdListener) {
                ((BaiduNativeManager.PortraitVideoAdListener) loadListener).onAdClick();
            } else {
                listener.onAdClick();
            }
        };
        if (clickViews != null) for (View v : clickViews) v.setOnClickListener(click);
        // Exposure is posted at once, whether or not the container is on screen, unlike the SDK,
        // which waits for the view to be visible.
        AdStub.post(listener::onADExposed);
    }

    /** This stand-in has no shake interaction. */
    public View renderShakeView(int width, int height, AdShakeViewListener listener) {
        return null;
    }

    public enum MaterialType {
        NORMAL("normal"), VIDEO("video"), HTML("html");
        private final String value;

        MaterialType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public interface AdShakeViewListener {
        void onDismiss();
    }

    public interface AdInteractionListener {
        void onADExposed();

        void onAdUnionClick();

        void onAdClick();

        void onADExposureFailed(int reason);

        void onADStatusChanged();
    }
}

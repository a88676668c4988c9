// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.RewardVideoAd): loads a reward video and shows it as a
// plain view in the SDK's own activity: show, then after the play time reward and completion, close when the
// activity finishes (its close button); a video closed before its play time gives neither.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.internal.AdInstanceInfo;
import com.baidu.mobads.sdk.internal.AdProd;
import com.baidu.mobads.sdk.internal.AdStub;
import com.torbedor.stub.ad.RewardVideoActivity;

import java.util.Map;

public class RewardVideoAd {
    private final Context context;
    private final String placeId;
    private final RewardVideoAdListener listener;
    private final AdProd mAdProd = new AdProd();
    private String userId;
    private String extraInfo;
    private boolean played;

    public RewardVideoAd(Context context, String placeId, RewardVideoAdListener listener) {
        this.context = context;
        this.placeId = placeId;
        this.listener = listener;
    }

    public void setDownloadAppConfirmPolicy(int policy) {
    }

    public void setShowDialogOnSkip(boolean show) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void load() {
        AdStub.post(() -> {
            if (TextUtils.isEmpty(placeId)) {
                listener.onAdFailed("no ad placement id");
                return;
            }
            mAdProd.setAdInstanceInfo(new AdInstanceInfo(AdStub.material(placeId, "reward")));
            listener.onAdLoaded();
        });
    }

    public void show() {
        AdInstanceInfo info = mAdProd.getAdInstanceInfo();
        if (info == null || context == null) return;
        // No video plays: this stub's own activity shows a plain view for PLAY_MILLIS instead of
        // the SDK's player.
        RewardVideoActivity.start(context, AdStub.PLAY_MILLIS, new RewardVideoActivity.Ad() {
            @Override
            public void onShown(Activity activity) {
                AdStub.overlay(activity, info.getOriginJsonObject().optString("tit"), listener::onAdClick, activity::finish);
                listener.onAdShow();
            }

            @Override
            public void onPlayed() {
                played = true;
                listener.onRewardVerify(true);
                listener.playCompletion();
            }

            @Override
            public void onClosed() {
                // The play scale is only 1 or 0 here, whereas the SDK reports the fraction played,
                // such as 0.5 after half the video.
                listener.onAdClose(played ? 1f : 0f);
            }
        });
    }

    public String getECPMLevel() {
        // Always eCPM 0 here, rather than the served ad's price level.
        return AdStub.ecpm(0);
    }

    public Object getAdDataForKey(String key) {
        AdInstanceInfo info = mAdProd.getAdInstanceInfo();
        return info == null ? null : info.getOriginJsonObject().opt(key);
    }

    public void biddingSuccess(Map<String, Object> result, Object listener) {
    }

    public void biddingFail(Map<String, Object> result, Object listener) {
    }

    public interface RewardVideoAdListener {
        void onAdFailed(String error);

        void onAdLoaded();

        void onAdShow();

        void onRewardVerify(boolean verify);

        void onAdClick();

        void onAdClose(float playScale);

        void onAdSkip(float playScale);

        void playCompletion();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }
}

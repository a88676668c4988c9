// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsRewardVideoAd): a loaded reward video shown as a plain view in
// the SDK's own activity: play start, then after the play time reward and play end, page dismiss when the activity
// finishes (its close button); a video closed before its play time gives neither.
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.KsStub;
import com.torbedor.stub.ad.RewardVideoActivity;

import java.util.Map;

public class KsRewardVideoAd {
    private final AdTemplate mAdTemplate;
    private RewardAdInteractionListener listener;

    KsRewardVideoAd(AdTemplate template) {
        mAdTemplate = template;
    }

    public int getECPM() {
        return 0;
    }

    public void setBidEcpm(long ecpm, long nextEcpm) {
    }

    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        RewardAdInteractionListener l = listener;
        if (l == null || activity == null) return;
        RewardVideoActivity.start(activity, KsStub.PLAY_MILLIS, new RewardVideoActivity.Ad() {
            @Override
            public void onShown(Activity shown) {
                KsStub.overlay(shown, KsStub.title(mAdTemplate), l::onAdClicked, shown::finish);
                l.onVideoPlayStart();
            }

            @Override
            public void onPlayed() {
                l.onRewardVerify();
                l.onVideoPlayEnd();
            }

            @Override
            public void onClosed() {
                l.onPageDismiss();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onExtraRewardVerify(int type);

        void onPageDismiss();

        void onRewardStepVerify(int taskType, int currentTaskStatus);

        void onRewardVerify(Map<String, Object> extra);

        void onRewardVerify();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();

        void onVideoSkipToEnd(long playDuration);
    }
}

// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsRewardVideoAd): a loaded reward video shown as a plain view:
// play start, then after the play time reward and play end, page dismiss on the close button.
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.KsStub;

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
        if (l == null || KsStub.overlay(activity, KsStub.title(mAdTemplate), l::onAdClicked, l::onPageDismiss) == null) return;
        l.onVideoPlayStart();
        KsStub.postDelayed(() -> {
            l.onRewardVerify();
            l.onVideoPlayEnd();
        }, KsStub.PLAY_MILLIS);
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

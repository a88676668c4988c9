// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsInterstitialAd): a loaded interstitial shown as a plain view:
// show, play end after the play time, close on the close button.
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.KsStub;

public class KsInterstitialAd {
    private final AdTemplate mAdTemplate;
    private AdInteractionListener listener;

    KsInterstitialAd(AdTemplate template) {
        mAdTemplate = template;
    }

    /**
     * Always 0 in this stub; the SDK gives the ad's bid price.
     */
    public int getECPM() {
        return 0;
    }

    /**
     * Ignored in this stub; the SDK records the winning price.
     */
    public void setBidEcpm(long ecpm, long nextEcpm) {
    }

    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        AdInteractionListener l = listener;
        if (l == null || KsStub.overlay(activity, KsStub.title(mAdTemplate), l::onAdClicked, () -> {
            l.onAdClosed();
            l.onPageDismiss();
        }) == null) return;
        l.onAdShow();
        l.onVideoPlayStart();
        KsStub.postDelayed(l::onVideoPlayEnd, KsStub.PLAY_MILLIS);
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdClosed();

        void onAdShow();

        void onPageDismiss();

        void onSkippedAd();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }
}

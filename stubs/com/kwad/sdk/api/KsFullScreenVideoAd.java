// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsFullScreenVideoAd): a loaded full-screen video shown as a plain
// view: play start, play end after the play time, page dismiss on the close button.
package com.kwad.sdk.api;

import android.app.Activity;

import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.KsStub;

public class KsFullScreenVideoAd {
    private final AdTemplate mAdTemplate;
    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(AdTemplate template) {
        mAdTemplate = template;
    }

    /**
     * Always true here; the SDK reports whether the ad can still be shown.
     */
    public boolean isAdEnable() {
        return true;
    }

    /**
     * Always 0 here; the SDK gives the ad's price.
     */
    public int getECPM() {
        return 0;
    }

    public void setBidEcpm(long ecpm, long nextEcpm) {
    }

    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        FullScreenVideoAdInteractionListener l = listener;
        if (l == null || KsStub.overlay(activity, KsStub.title(mAdTemplate), l::onAdClicked, l::onPageDismiss) == null) return;
        l.onVideoPlayStart();
        KsStub.postDelayed(l::onVideoPlayEnd, KsStub.PLAY_MILLIS);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onSkippedVideo();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }
}

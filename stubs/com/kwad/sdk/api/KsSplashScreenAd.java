// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsSplashScreenAd): a loaded splash ad; its plain view reports
// show start when attached, a tap is a click, a long press skips, and the show ends after the play time.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.KsStub;

public class KsSplashScreenAd {
    private final AdTemplate mAdTemplate;
    private boolean ended;

    KsSplashScreenAd(AdTemplate template) {
        mAdTemplate = template;
    }

    /**
     * Always 0 in this stub; the SDK gives the ad's bid price.
     */
    public int getECPM() {
        return 0;
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        View view = KsStub.plainView(context, KsStub.title(mAdTemplate), listener::onAdClicked);
        // A long press skips in this stub; the SDK's splash view has its own skip button.
        view.setOnLongClickListener(v -> {
            if (!ended) {
                ended = true;
                listener.onSkippedAd();
            }
            return true;
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShowStart();
                KsStub.postDelayed(() -> {
                    if (!ended) {
                        ended = true;
                        listener.onAdShowEnd();
                    }
                }, KsStub.PLAY_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    public void setBidEcpm(long ecpm, long nextEcpm) {
    }

    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowEnd();

        void onAdShowError(int code, String extra);

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }
}

// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsNativeAd): a loaded native (self-render) ad.
package com.kwad.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.KsStub;

import java.util.Collections;
import java.util.List;

public class KsNativeAd {
    public static final int MATERIAL_TYPE_SINGLE_IMAGE = 2;
    private final AdTemplate mAdTemplate;
    private final long posId;

    KsNativeAd(AdTemplate template, long posId) {
        mAdTemplate = template;
        this.posId = posId;
    }

    public int getECPM() {
        return 0;
    }

    public int getMaterialType() {
        return MATERIAL_TYPE_SINGLE_IMAGE;
    }

    public String getAdDescription() {
        return "native ad of slot " + posId;
    }

    public String getProductName() {
        return KsStub.title(mAdTemplate);
    }

    public String getAppIconUrl() {
        return "https://www.kuaishou.com/ad/icon?posId=" + posId;
    }

    public String getActionDescription() {
        return "";
    }

    public List<KsImage> getImageList() {
        return Collections.singletonList(new KsImage("https://www.kuaishou.com/ad/img?posId=" + posId, 1280, 720));
    }

    public KsImage getVideoCoverImage() {
        return null;
    }

    /** Clicks on the click views report clicks; the ad counts as shown once registered. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        if (clickViews != null) for (View v : clickViews) v.setOnClickListener(view -> listener.onAdClicked(view, this));
        // Reported at once on the main thread in this stub; the SDK calls onAdShow when the ad is
        // actually exposed on screen.
        KsStub.post(() -> listener.onAdShow(this));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }
}

// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsFeedAd): a loaded feed ad.
package com.kwad.sdk.api;

import com.kwad.sdk.core.response.model.AdTemplate;

public class KsFeedAd {
    private final AdTemplate mAdTemplate;

    KsFeedAd(AdTemplate template) {
        mAdTemplate = template;
    }

    public int getECPM() {
        return 0;
    }
}

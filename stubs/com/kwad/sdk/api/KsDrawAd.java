// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsDrawAd): a loaded draw (template) ad with a plain view.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.internal.KsStub;

public class KsDrawAd {
    private final AdTemplate mAdTemplate;

    KsDrawAd(AdTemplate template) {
        mAdTemplate = template;
    }

    public int getECPM() {
        return 0;
    }

    public View getDrawView(Context context) {
        return KsStub.plainView(context, KsStub.title(mAdTemplate), null);
    }
}

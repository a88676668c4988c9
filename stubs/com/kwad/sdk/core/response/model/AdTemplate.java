// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.core.response.model.AdTemplate): the raw JSON of a loaded ad.
package com.kwad.sdk.core.response.model;

public class AdTemplate {
    public String mOriginJString;

    public AdTemplate(String json) {
        mOriginJString = json;
    }
}

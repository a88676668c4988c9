// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.model.NativeAdExtraData): native request options.
package com.kwad.sdk.api.model;

public class NativeAdExtraData {
    private boolean enableShake;

    public void setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
    }
}

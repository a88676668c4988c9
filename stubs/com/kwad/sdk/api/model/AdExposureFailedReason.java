// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.model.AdExposureFailedReason): a lost bid's reason.
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public int winEcpm;
    public int adnType;
}

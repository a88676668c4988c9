// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.service.ServiceProvider): its caught-exception report.
package com.kwad.sdk.service;

import android.util.Log;

public class ServiceProvider {
    public static void reportSdkCaughtException(Throwable e) {
        Log.w("KsAdSDK", "caught", e);
    }
}

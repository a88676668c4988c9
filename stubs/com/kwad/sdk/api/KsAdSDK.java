// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsAdSDK): init with an app id gives the load manager.
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.internal.KsStub;

public class KsAdSDK {
    private static volatile SdkConfig config;
    private static volatile KsLoadManager loadManager;

    /** Accepts a config with an app id (the load manager then exists); the callback hears the result. */
    public static synchronized void init(Context context, SdkConfig sdkConfig) {
        boolean ok = context != null && sdkConfig != null && !TextUtils.isEmpty(sdkConfig.appId);
        if (ok) {
            config = sdkConfig;
            loadManager = new KsLoadManager();
        }
        KsInitCallback cb = sdkConfig == null ? null : sdkConfig.initCallback;
        if (cb != null) KsStub.post(() -> {
            if (ok) cb.onSuccess();
            else cb.onFail(-1, "appId is empty");
        });
    }

    public static void start() {
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }

    public static SdkConfig getConfig() {
        return config;
    }

    public static String getSDKVersion() {
        return "3.3.76";
    }
}

// Stand-in for the VolcEngine player kit's set-up (com.bytedance.playerkit.player.volcengine.VolcPlayerInit): keeps the
// app's identity and license and the application context the players run in.
package com.bytedance.playerkit.player.volcengine;

import android.content.Context;

public final class VolcPlayerInit {
    public static final class AppInfo {
        public final String appId;
        public final String appName;
        public final String appChannel;
        public final String appVersion;
        public final String appRegion;
        public final String licenseUri;

        public AppInfo(String appId, String appName, String appChannel, String appVersion, String appRegion, String licenseUri) {
            this.appId = appId;
            this.appName = appName;
            this.appChannel = appChannel;
            this.appVersion = appVersion;
            this.appRegion = appRegion;
            this.licenseUri = licenseUri;
        }
    }

    private static Context sContext;
    private static AppInfo sAppInfo;

    private VolcPlayerInit() {}

    public static synchronized void init(Context context, AppInfo appInfo) {
        if (sAppInfo != null && sContext == context.getApplicationContext()) return;
        sContext = context.getApplicationContext();
        sAppInfo = appInfo;
    }

    public static AppInfo getAppInfo() { return sAppInfo; }
    public static Context getContext() { return sContext; }
}

package com.torbedor.app.host.api;

import android.content.Context;

import java.util.Map;

/** What the app tells about itself: name, context, channel, versions. */
public interface IHost {
    String getAppName();

    String getAppNameSample();

    Context getApplicationContext();

    String getChannelId();

    int getDG();

    int getInnerVersion();

    boolean isDebug();

    void updateUrlParams(Map<String, String> params);

    int getVersionCode();

    String getVersionName();
}

package com.torbedor.app.host.api;

import android.content.Context;

import java.util.Map;

/** The app's own facts: name, channel, versions and the parameters every request carries. */
public interface IHost {

    /** Where the app registers its host with the router. */
    String PATH = "/main/host/host";

    String getAppName();

    String getAppNameSample();

    Context getApplicationContext();

    String getChannelId();

    int getDG();

    int getInnerVersion();

    boolean isDebug();

    /** Adds the parameters every request to the server carries. */
    void updateUrlParams(Map<String, String> params);

    int getVersionCode();

    String getVersionName();
}

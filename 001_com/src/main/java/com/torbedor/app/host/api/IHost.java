/*
 * Contract of the app-identity provider that the router keys by PATH; the host() helper looks it
 * up and casts it.
 */
package com.torbedor.app.host.api;

import android.content.Context;

import java.util.Map;

/** The app's identity: name, versions, channel and URL parameters. */
public interface IHost {
    String PATH = "/main/host/provider";

    String getAppName();

    String getAppNameSample();

    Context getApplicationContext();

    String getChannelId();

    int getDG();

    int getInnerVersion();

    boolean isDebug();

    /**
     * Fills the given map; Http adds each entry to every request's query.
     */
    void updateUrlParams(Map<String, String> params);

    int getVersionCode();

    String getVersionName();
}

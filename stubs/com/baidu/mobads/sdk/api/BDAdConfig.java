// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.BDAdConfig): SDK set-up; init succeeds with an app id.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.internal.AdStub;

import java.util.HashMap;
import java.util.Map;

public class BDAdConfig {
    private static volatile boolean initialized;
    private final Builder builder;

    private BDAdConfig(Builder builder) {
        this.builder = builder;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public String getAppsid() {
        return builder.appsid;
    }

    /** Succeeds when an app id and a context were given, else fails; the listener hears it on the main thread. */
    public void init() {
        // Success rests only on a non-null context and a non-empty app id; nothing here contacts
        // Baidu's servers.
        boolean ok = builder.context != null && !TextUtils.isEmpty(builder.appsid);
        if (ok) initialized = true;
        BDAdInitListener l = builder.listener;
        if (l != null) AdStub.post(() -> {
            if (ok) l.success();
            else l.fail();
        });
    }

    public interface BDAdInitListener {
        void success();

        void fail();
    }

    public static class Builder {
        private boolean debug;
        private String appsid;
        private String wxAppid;
        private final Map<String, String> extras = new HashMap<>();
        private BDAdInitListener listener;
        private Context context;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public Builder setWXAppid(String wxAppid) {
            this.wxAppid = wxAppid;
            return this;
        }

        public Builder putExtraParam(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            this.listener = listener;
            return this;
        }

        public BDAdConfig build(Context context) {
            this.context = context;
            return new BDAdConfig(this);
        }
    }
}

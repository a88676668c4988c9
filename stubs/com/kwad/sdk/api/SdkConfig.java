// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.SdkConfig): init options.
package com.kwad.sdk.api;

public class SdkConfig {
    final String appId;
    final boolean debug;
    final KsInitCallback initCallback;
    final KsCustomController customController;

    private SdkConfig(Builder b) {
        appId = b.appId;
        debug = b.debug;
        initCallback = b.initCallback;
        customController = b.customController;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private boolean debug;
        private KsInitCallback initCallback;
        private KsCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Ignored in this stub, which keeps no notification setting; the SDK stores it in the
         * config.
         */
        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setInitCallback(KsInitCallback callback) {
            this.initCallback = callback;
            return this;
        }

        public Builder customController(KsCustomController controller) {
            this.customController = controller;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}

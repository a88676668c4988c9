// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsVideoPlayConfig): playback options.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    private final boolean soundEnable;

    private KsVideoPlayConfig(boolean soundEnable) {
        this.soundEnable = soundEnable;
    }

    public boolean isVideoSoundEnable() {
        return soundEnable;
    }

    public static class Builder {
        private boolean soundEnable = true;

        public Builder videoSoundEnable(boolean enable) {
            soundEnable = enable;
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(soundEnable);
        }
    }
}

// Stand-in for the VolcEngine video engine's device info (com.ss.ttvideoengine.InfoWrapper): no H.265 hardware decoding.
package com.ss.ttvideoengine;

public final class InfoWrapper {
    private InfoWrapper() {}

    public static int geth265HardwareEnable() {
        return 0;
    }
}

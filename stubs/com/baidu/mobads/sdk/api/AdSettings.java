// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.AdSettings): its version.
package com.baidu.mobads.sdk.api;

public class AdSettings {
    public static String getSDKVersion() {
        return "9.37";
    }
}

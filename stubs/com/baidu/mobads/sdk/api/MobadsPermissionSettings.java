// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.MobadsPermissionSettings): permission switches.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    /**
     * Only stored here; the SDK gates its data collection by them.
     */
    private static boolean readDeviceID = true;
    private static boolean location = true;
    private static boolean appList = true;

    public static void setPermissionReadDeviceID(boolean on) {
        readDeviceID = on;
    }

    public static void setPermissionLocation(boolean on) {
        location = on;
    }

    public static void setPermissionAppList(boolean on) {
        appList = on;
    }

    public static boolean getPermissionReadDeviceID() {
        return readDeviceID;
    }
}

// Stand-in for the Baidu mobads SDK: its internal ad product object, holding the loaded ad record.
package com.baidu.mobads.sdk.internal;

public class AdProd {
    private AdInstanceInfo mAdInstanceInfo;

    public void setAdInstanceInfo(AdInstanceInfo info) {
        mAdInstanceInfo = info;
    }

    public AdInstanceInfo getAdInstanceInfo() {
        return mAdInstanceInfo;
    }
}

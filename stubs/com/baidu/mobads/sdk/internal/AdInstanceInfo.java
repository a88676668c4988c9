// Stand-in for the Baidu mobads SDK: its internal record of one ad, holding the raw ad JSON.
package com.baidu.mobads.sdk.internal;

import org.json.JSONObject;

public class AdInstanceInfo {
    private final JSONObject mOriginJsonObject;

    public AdInstanceInfo(JSONObject json) {
        mOriginJsonObject = json;
    }

    public JSONObject getOriginJsonObject() {
        return mOriginJsonObject;
    }
}

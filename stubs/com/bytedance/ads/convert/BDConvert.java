// Stand-in for the ByteDance ad-conversion SDK (com.bytedance.ads.convert.BDConvert): records the launch event in the log.
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

public final class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    private BDConvert() {
    }

    public static void sendLaunchEvent(Context context) {
        Log.d("BDConvert", "launch event");
    }
}

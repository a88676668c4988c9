// Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV): its native store cannot load here; each MMKV id is a
// SharedPreferences file of the app.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.utils.ContextUtils;

public class MMKV {
    private final SharedPreferences sp;

    private MMKV(SharedPreferences sp) {
        this.sp = sp;
    }

    public static MMKV mmkvWithID(String id) {
        return new MMKV(ContextUtils.getContext().getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, String value) {
        sp.edit().putString(key, value).apply();
        return true;
    }

    public String decodeString(String key) {
        return sp.getString(key, null);
    }
}

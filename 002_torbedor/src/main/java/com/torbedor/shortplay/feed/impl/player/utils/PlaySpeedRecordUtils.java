package com.torbedor.shortplay.feed.impl.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.utils.ContextUtils;

/** The play speed the user chose, kept across plays and app starts (1.0 until one is chosen). */
public final class PlaySpeedRecordUtils {
    private static final String STORE = "play_speed";
    private static final String KEY_SPEED = "current_speed";

    /** The speed in force; read it here or through {@link #getCurrentSpeed()}. */
    public static float currentSpeed = load();

    private PlaySpeedRecordUtils() {
    }

    public static float getCurrentSpeed() {
        return currentSpeed;
    }

    public static void setCurrentSpeed(float speed) {
        currentSpeed = speed;
        SharedPreferences sp = store();
        if (sp != null) sp.edit().putFloat(KEY_SPEED, speed).apply();
    }

    private static float load() {
        SharedPreferences sp = store();
        return sp == null ? 1.0f : sp.getFloat(KEY_SPEED, 1.0f);
    }

    private static SharedPreferences store() {
        Context context = ContextUtils.getContext();
        return context == null ? null : context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }
}

// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk): the shared part of its ad stand-ins
// (main-thread callbacks, the plain ad view, the ad material built from the request).
package com.baidu.mobads.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.UUID;

public final class AdStub {
    /** How long a stand-in video "plays" before it completes. */
    public static final long PLAY_MILLIS = 3000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdStub() {}

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        MAIN.postDelayed(r, ms);
    }

    /**
     * The raw ad JSON the SDK would hold for a slot: title, text, landing URL, action and request id. Every ad
     * is a landing-page ad (act 1) of an advertiser named by its package, the form the material reader takes
     * for one that downloads nothing.
     */
    public static JSONObject material(String placeId, String kind) {
        JSONObject json = new JSONObject();
        try {
            json.put("tit", kind + " " + placeId);
            json.put("desc", kind + " ad of slot " + placeId);
            json.put("curl", "https://mobads.baidu.com/ad?pid=" + placeId);
            json.put("act", 1);
            json.put("pk", "ad.slot" + placeId);
            json.put("appname", "");
            json.put("vurl", "https://mobads.baidu.com/video?pid=" + placeId);
            json.put("request_id", UUID.randomUUID().toString());
            json.put("cloud_control", new JSONObject());
        } catch (Exception ignored) {
        }
        return json;
    }

    /** A plain text view showing the ad title, clickable. */
    public static TextView plainView(Context ctx, String title, Runnable onClick) {
        TextView t = new TextView(ctx);
        t.setText(title);
        t.setTextColor(Color.WHITE);
        t.setBackgroundColor(Color.DKGRAY);
        t.setGravity(Gravity.CENTER);
        if (onClick != null) t.setOnClickListener(v -> onClick.run());
        return t;
    }

    /** Puts a full-window plain ad view on the activity, with a close button tagged "ad_close"; null without an activity. */
    public static View overlay(Context ctx, String title, Runnable onClick, Runnable onClose) {
        if (!(ctx instanceof Activity)) return null;
        ViewGroup root = ((Activity) ctx).findViewById(android.R.id.content);
        if (root == null) return null;
        FrameLayout layer = new FrameLayout(ctx);
        layer.addView(plainView(ctx, title, onClick), new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(ctx);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setTag("ad_close");
        close.setOnClickListener(v -> {
            root.removeView(layer);
            onClose.run();
        });
        layer.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        root.addView(layer, new ViewGroup.LayoutParams(-1, -1));
        return layer;
    }

    public static String ecpm(int bidFloor) {
        return String.valueOf(Math.max(bidFloor, 0));
    }
}

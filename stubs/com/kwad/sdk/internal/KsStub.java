// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): the shared part of its ad stand-ins (main-thread callbacks, the
// plain ad view, the ad template built from the request).
package com.kwad.sdk.internal;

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

import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public final class KsStub {
    /** How long a stand-in video "plays" before it ends. */
    public static final long PLAY_MILLIS = 3000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private KsStub() {}

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long ms) {
        MAIN.postDelayed(r, ms);
    }

    /** The ad template of one ad of slot posId: adInfo[0] with adBaseInfo and adConversionInfo. */
    public static AdTemplate template(long posId, String kind) {
        try {
            JSONObject base = new JSONObject()
                    .put("productName", kind + " " + posId)
                    .put("adDescription", kind + " ad of slot " + posId)
                    .put("appPackageName", "")
                    .put("appName", "")
                    .put("appId", 0)
                    .put("adOperationType", 2)
                    .put("ecpm", 0);
            JSONObject conversion = new JSONObject()
                    .put("h5Url", "https://www.kuaishou.com/ad?posId=" + posId)
                    .put("deeplinkUrl", "");
            JSONObject info = new JSONObject().put("adBaseInfo", base).put("adConversionInfo", conversion);
            // The real SDK receives this ad JSON from its ad server; this stub builds it locally
            // from the slot id alone, with a random llsid, zero ecpm, empty app fields and a fixed
            // landing URL.
            JSONObject json = new JSONObject()
                    .put("llsid", UUID.randomUUID().toString())
                    .put("posId", posId)
                    .put("adInfo", new JSONArray().put(info));
            return new AdTemplate(json.toString());
        } catch (Exception e) {
            return new AdTemplate("{}");
        }
    }

    public static String title(AdTemplate t) {
        try {
            return new JSONObject(t.mOriginJString).getJSONArray("adInfo").getJSONObject(0)
                    .getJSONObject("adBaseInfo").optString("productName");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The real SDK draws its own ad creatives with images or video; this stub shows only the
     * product name as white text on a dark grey background.
     */
    public static TextView plainView(Context ctx, String title, Runnable onClick) {
        TextView t = new TextView(ctx);
        t.setText(title);
        t.setTextColor(Color.WHITE);
        t.setBackgroundColor(Color.DKGRAY);
        t.setGravity(Gravity.CENTER);
        if (onClick != null) t.setOnClickListener(v -> onClick.run());
        return t;
    }

    /** Puts a full-window plain ad view on the activity, with a close button tagged "ad_close"; null without one. */
    public static View overlay(Activity activity, String title, Runnable onClick, Runnable onClose) {
        if (activity == null) return null;
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) return null;
        FrameLayout layer = new FrameLayout(activity);
        layer.addView(plainView(activity, title, onClick), new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(activity);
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
}

// Stand-in for the activity in which the ad SDKs (Baidu mobads, Kuaishou) play a reward video: each SDK declares
// such an activity in its manifest and starts it to show the ad. The ad that started it draws its plain view on it;
// the activity tells the ad when the video has played its time, and when it finishes (by the ad's close button or
// by the app) that the ad closed. A video closed before its play time has not played.
package com.torbedor.stub.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoActivity extends Activity {
    /** The ad playing in the activity. */
    public interface Ad {
        /** The activity is up: the ad draws itself on it and starts playing. */
        void onShown(Activity activity);

        /** The video has played its time. */
        void onPlayed();

        /** The activity finishes: the ad is closed. */
        void onClosed();
    }

    private static final String EXTRA_AD = "stub_reward_ad";
    private static final String EXTRA_PLAY_MILLIS = "stub_reward_play_millis";
    private static final Map<String, Ad> STARTING = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Ad ad;
    private final Runnable played = () -> ad.onPlayed();

    /** Starts the activity from {@code context} to play {@code ad} for {@code playMillis}. */
    public static void start(Context context, long playMillis, Ad ad) {
        String key = UUID.randomUUID().toString();
        STARTING.put(key, ad);
        Intent intent = new Intent(context, RewardVideoActivity.class).putExtra(EXTRA_AD, key)
                .putExtra(EXTRA_PLAY_MILLIS, playMillis);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = STARTING.remove(getIntent().getStringExtra(EXTRA_AD));
        if (ad == null) {
            finish();
            return;
        }
        ad.onShown(this);
        main.postDelayed(played, getIntent().getLongExtra(EXTRA_PLAY_MILLIS, 0));
    }

    @Override
    public void finish() {
        super.finish();
        main.removeCallbacks(played);
        Ad closed = ad;
        ad = null;
        if (closed != null) closed.onClosed();
    }
}

// Part of the Baidu mobads SDK stand-in: the base of its video views. A view shows its ad plainly and "plays" the
// video while it is on screen: the play time runs only while the view is attached to a window.
package com.baidu.mobads.sdk.internal;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;

public abstract class OnScreenVideoView extends FrameLayout {
    private boolean pending;
    private boolean started;
    private long left = AdStub.PLAY_MILLIS;
    private long since;
    private final Runnable end = () -> {
        left = 0;
        onEnd();
    };

    protected OnScreenVideoView(Context context) {
        super(context);
    }

    /** Shows the ad titled [title]; the video plays once the view is on screen. */
    protected void show(String title) {
        removeAllViews();
        addView(AdStub.plainView(getContext(), title, null), new LayoutParams(-1, -1));
        pending = true;
        if (isAttachedToWindow()) start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pending) start();
        else if (started && left > 0) resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!started || left <= 0) return;
        removeCallbacks(end);
        left -= SystemClock.uptimeMillis() - since;
    }

    private void start() {
        pending = false;
        started = true;
        onPlay();
        resume();
    }

    private void resume() {
        since = SystemClock.uptimeMillis();
        postDelayed(end, left);
    }

    /** The video starts: report its start. */
    protected abstract void onPlay();

    /** The video has played its play time on screen: report its completion. */
    protected abstract void onEnd();
}

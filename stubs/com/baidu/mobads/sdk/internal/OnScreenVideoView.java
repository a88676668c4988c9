// Part of the Baidu mobads SDK stand-in: the base of its video views. A view shows its ad plainly and "plays" the
// video once it is on screen.
package com.baidu.mobads.sdk.internal;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class OnScreenVideoView extends FrameLayout {
    private boolean pending;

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
    }

    private void start() {
        pending = false;
        onPlay();
    }

    /** The video starts: report its start, and its completion after the play time. */
    protected abstract void onPlay();
}

/*
 * Captures a context, a ConstraintLayout and seven numeric values so that one
 * UIUtils.INSTANCE.dropRedPacket call can run later as a Runnable, for example when posted to a
 * handler or a view. The constructor stores every argument unchanged, and run forwards them in the
 * same order.
 */
package com.torbedor.shortplay.feed.impl.player.utils;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class DeferredUiUpdate implements Runnable {
    public final Context context;
    public final int left;
    public final int top;
    public final int right;
    public final ConstraintLayout layout;
    public final int width;
    public final int height;
    public final int padding;
    public final long delayMillis;

    public DeferredUiUpdate(Context context, int left, int top, int right, ConstraintLayout container,
            int width, int height, int autoHideMillis, long minVisibleMillis) {
        this.context = context;
        this.left = left;
        this.top = top;
        this.right = right;
        this.layout = container;
        this.width = width;
        this.height = height;
        // Stored exactly as given; run passes it back out as the eighth argument of dropRedPacket.
        this.padding = autoHideMillis;
        this.delayMillis = minVisibleMillis;
    }

    @Override
    public final void run() {
        UIUtils.INSTANCE.dropRedPacket(this.context, this.left, this.top, this.right, this.layout, this.width,
                this.height, this.padding, this.delayMillis);
    }
}

// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.XNativeView): the native video view; render() "plays"
// the video for the play time once on screen and reports start and completion.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.internal.AdStub;

public class XNativeView extends FrameLayout {
    private INativeVideoListener listener;
    private NativeResponse item;
    private boolean mute;

    public XNativeView(Context context) {
        super(context);
    }

    public void setVideoMute(boolean mute) {
        this.mute = mute;
    }

    public void setNativeVideoListener(INativeVideoListener listener) {
        this.listener = listener;
    }

    public void setNativeItem(NativeResponse item) {
        this.item = item;
    }

    private boolean pending;

    /** Shows the ad; the video plays once the view is on screen. */
    public void render() {
        if (item == null) return;
        removeAllViews();
        addView(AdStub.plainView(getContext(), item.getTitle(), null), new LayoutParams(-1, -1));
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
        if (listener == null) return;
        INativeVideoListener l = listener;
        l.onRenderingStart();
        AdStub.postDelayed(l::onCompletion, AdStub.PLAY_MILLIS);
    }
}

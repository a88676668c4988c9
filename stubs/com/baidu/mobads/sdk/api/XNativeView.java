// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.XNativeView): the native video view; render() "plays"
// the video for the play time while on screen and reports start and completion.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import com.baidu.mobads.sdk.internal.OnScreenVideoView;

public class XNativeView extends OnScreenVideoView {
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

    /** Shows the ad; the video plays once the view is on screen. */
    public void render() {
        if (item == null) return;
        show(item.getTitle());
    }

    @Override
    protected void onPlay() {
        if (listener != null) listener.onRenderingStart();
    }

    @Override
    protected void onEnd() {
        if (listener != null) listener.onCompletion();
    }
}

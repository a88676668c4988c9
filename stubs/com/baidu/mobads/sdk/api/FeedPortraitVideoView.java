// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.FeedPortraitVideoView): the portrait video view; play()
// "plays" the video for the play time once on screen and reports start and completion.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.internal.AdStub;

public class FeedPortraitVideoView extends FrameLayout {
    private IFeedPortraitListener listener;
    private NativeResponse data;
    private boolean mute;

    public FeedPortraitVideoView(Context context) {
        super(context);
    }

    public void setVideoMute(boolean mute) {
        this.mute = mute;
    }

    public void setCanClickVideo(boolean can) {
    }

    public void setShowProgress(boolean show) {
    }

    public void setFeedPortraitListener(IFeedPortraitListener listener) {
        this.listener = listener;
    }

    public void setAdData(NativeResponse data) {
        this.data = data;
    }

    private boolean pending;

    /** Shows the ad; the video plays once the view is on screen. */
    public void play() {
        if (data == null) return;
        removeAllViews();
        addView(AdStub.plainView(getContext(), data.getTitle(), null), new LayoutParams(-1, -1));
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
        IFeedPortraitListener l = listener;
        l.playRenderingStart();
        AdStub.postDelayed(l::playCompletion, AdStub.PLAY_MILLIS);
    }
}

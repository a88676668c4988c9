// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api.FeedPortraitVideoView): the portrait video view; play()
// "plays" the video for the play time while on screen and reports start and completion.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import com.baidu.mobads.sdk.internal.OnScreenVideoView;

public class FeedPortraitVideoView extends OnScreenVideoView {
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

    /** Shows the ad; the video plays once the view is on screen. */
    public void play() {
        if (data == null) return;
        show(data.getTitle());
    }

    @Override
    protected void onPlay() {
        if (listener != null) listener.playRenderingStart();
    }

    @Override
    protected void onEnd() {
        if (listener != null) listener.playCompletion();
    }
}

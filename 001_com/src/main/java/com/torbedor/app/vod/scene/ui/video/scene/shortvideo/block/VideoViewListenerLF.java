package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.playback.VideoView;
import com.torbedor.app.view.block.Block;

import java.util.Collections;

/**
 * A block that listens to its item's video view (controller bound or unbound, source bound, ...). A tap on the
 * view is the page's "single_tap" {@link ClickEvent}; after the page has seen it, the tap pauses a playing video or
 * resumes a paused one.
 */
public class VideoViewListenerLF extends Block implements VideoView.VideoViewListener {
    @Override
    public void onVideoViewClick(VideoView videoView) {
        putData(ClickEvent.KEY, new ClickEvent("single_tap", Collections.emptyMap()));
        Player player = videoView.player();
        if (player == null) return;
        if (player.isPlaying()) videoView.pausePlayback();
        else if (player.isPaused()) videoView.startPlayback();
    }
}

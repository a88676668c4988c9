// Stand-in for the VolcEngine player kit's playback controller (com.bytedance.playerkit.player.playback.PlaybackController):
// binds a VideoView to a player made for its media source and passes the player's events to its listeners.
package com.bytedance.playerkit.player.playback;

import com.bytedance.playerkit.player.AVPlayer;
import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.event.ActionStartPlayback;
import com.bytedance.playerkit.player.event.ActionStopPlayback;
import com.bytedance.playerkit.player.event.StateBindPlayer;
import com.bytedance.playerkit.player.event.StateUnbindPlayer;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.utils.event.Dispatcher;
import com.bytedance.playerkit.utils.event.Event;

public class PlaybackController {
    private final Dispatcher mDispatcher = new Dispatcher();
    private final Dispatcher.EventListener mPlayerListener = mDispatcher::dispatchEvent;
    private VideoView mVideoView;
    private Player mPlayer;

    public void bind(VideoView videoView) {
        if (mVideoView == videoView) return;
        if (mVideoView != null) unbind();
        mVideoView = videoView;
        if (videoView != null) videoView.bindController(this);
    }

    public void unbind() {
        unbindPlayer();
        VideoView view = mVideoView;
        mVideoView = null;
        if (view != null) view.unbindController(this);
    }

    public VideoView videoView() { return mVideoView; }
    public Player player() { return mPlayer; }

    public void addPlaybackListener(Dispatcher.EventListener listener) { mDispatcher.addEventListener(listener); }
    public void removePlaybackListener(Dispatcher.EventListener listener) { mDispatcher.removeEventListener(listener); }

    private void send(Event event) {
        mDispatcher.dispatchEvent(event.owner(this));
    }

    /** Plays the bound view's media source: makes a player for it when needed, else resumes the one there is. */
    public void startPlayback() {
        VideoView view = mVideoView;
        MediaSource source = view == null ? null : view.getDataSource();
        if (source == null) return;
        send(new ActionStartPlayback());
        if (mPlayer != null && mPlayer.getDataSource() == source && !mPlayer.isError() && !mPlayer.isReleased()) {
            if (mPlayer.isPaused() || mPlayer.isCompleted() || mPlayer.isPrepared()) mPlayer.start();
            return;
        }
        unbindPlayer();
        // Always makes a fresh AVPlayer and never gives it the view's surface, whereas the kit's
        // controller hands the view's display surface to the player so that it can draw.
        Player player = new AVPlayer();
        player.addPlayerListener(mPlayerListener);
        mPlayer = player;
        send(new StateBindPlayer());
        player.setDataSource(source);
        player.setStartWhenPrepared(true);
        player.prepareAsync();
    }

    public void pausePlayback() {
        if (mPlayer != null) mPlayer.pause();
    }

    public void stopPlayback() {
        if (mPlayer == null) return;
        send(new ActionStopPlayback());
        unbindPlayer();
    }

    public void unbindPlayer() {
        Player player = mPlayer;
        if (player == null) return;
        mPlayer = null;
        player.release();
        send(new StateUnbindPlayer());
    }
}

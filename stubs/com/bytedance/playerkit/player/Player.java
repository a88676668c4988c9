// Stand-in for the VolcEngine player kit's player (com.bytedance.playerkit.player.Player).
package com.bytedance.playerkit.player;

import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.utils.event.Dispatcher;

public interface Player {
    void addPlayerListener(Dispatcher.EventListener listener);
    void removePlayerListener(Dispatcher.EventListener listener);

    void setDataSource(MediaSource source);
    MediaSource getDataSource();
    void setStartWhenPrepared(boolean startWhenPrepared);
    void prepareAsync();
    void start();
    void pause();
    void stop();
    void release();
    void seekTo(long position);

    int getState();
    boolean isPrepared();
    boolean isPlaying();
    boolean isPaused();
    boolean isCompleted();
    boolean isError();
    boolean isReleased();
    boolean isInPlaybackState();

    long getDuration();
    long getCurrentPosition();
    float getSpeed();
    void setSpeed(float speed);
    boolean isLooping();
    void setLooping(boolean looping);

    PlayerAdapter getPlayerAdapter();
}

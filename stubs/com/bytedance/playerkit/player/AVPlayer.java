// Stand-in for the VolcEngine player kit's player (com.bytedance.playerkit.player.AVPlayer): "plays" a media source by
// advancing a clock over its duration on the main looper, honouring seek, pause, speed and looping, and sends the
// player events (prepared, started, first frame, progress, paused, completed, error).
package com.bytedance.playerkit.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.playerkit.player.event.ActionPrepare;
import com.bytedance.playerkit.player.event.ActionStart;
import com.bytedance.playerkit.player.event.InfoProgressUpdate;
import com.bytedance.playerkit.player.event.InfoSeekComplete;
import com.bytedance.playerkit.player.event.InfoVideoRenderingStart;
import com.bytedance.playerkit.player.event.PlayerEvents;
import com.bytedance.playerkit.player.event.StateCompleted;
import com.bytedance.playerkit.player.event.StateError;
import com.bytedance.playerkit.player.event.StatePaused;
import com.bytedance.playerkit.player.event.StatePrepared;
import com.bytedance.playerkit.player.event.StatePreparing;
import com.bytedance.playerkit.player.event.StateReleased;
import com.bytedance.playerkit.player.event.StateStarted;
import com.bytedance.playerkit.player.event.StateStopped;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.source.Track;
import com.bytedance.playerkit.player.volcengine.VolcPlayer;
import com.bytedance.playerkit.utils.event.Dispatcher;
import com.bytedance.playerkit.utils.event.Event;

/**
 * Plays nothing: unlike the kit's player, which decodes and renders the media through its engine
 * adapter, this stub only advances a clock on the main looper and sends state and info events, so
 * no buffering or rendering takes place.
 */
public class AVPlayer implements Player {
    /** Interval of the clock and of the progress events, in milliseconds of the media (shorter in real time when sped up). */
    public static final long TICK_MS = 500;
    /** What a media source that tells no duration or size "lasts" and measures (a portrait short video). */
    public static final long DEFAULT_DURATION_MS = 60_000;
    public static final int DEFAULT_WIDTH = 1080;
    public static final int DEFAULT_HEIGHT = 1920;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Dispatcher mDispatcher = new Dispatcher();
    private final VolcPlayer mAdapter = new VolcPlayer();
    private final Runnable mTick = this::tick;

    private MediaSource mSource;
    private int mState = PlayerEvents.State.IDLE;
    private boolean mStartWhenPrepared = true;
    private boolean mFirstFrameSent;
    private long mPosition;
    private long mDuration;
    private long mClockAt;
    private float mSpeed = 1f;
    private boolean mLooping;

    @Override
    public void addPlayerListener(Dispatcher.EventListener listener) { mDispatcher.addEventListener(listener); }

    @Override
    public void removePlayerListener(Dispatcher.EventListener listener) { mDispatcher.removeEventListener(listener); }

    private void send(Event event) {
        mDispatcher.dispatchEvent(event.owner(this));
    }

    @Override
    public void setDataSource(MediaSource source) {
        mSource = source;
        mPosition = 0;
        mDuration = 0;
        mFirstFrameSent = false;
    }

    @Override
    public MediaSource getDataSource() { return mSource; }

    @Override
    public void setStartWhenPrepared(boolean startWhenPrepared) { mStartWhenPrepared = startWhenPrepared; }

    @Override
    public void prepareAsync() {
        if (mState == PlayerEvents.State.RELEASED) return;
        send(new ActionPrepare());
        mState = PlayerEvents.State.PREPARING;
        send(new StatePreparing());
        mHandler.post(this::onPrepared);
    }

    private void onPrepared() {
        if (mState != PlayerEvents.State.PREPARING) return;
        Track track = mSource == null || mSource.getTracks().isEmpty() ? null : mSource.getTracks().get(0);
        if (track == null || TextUtils.isEmpty(track.getUrl())) {
            // The URL is only checked for being non-empty and is never opened, so a bad or
            // unreachable address still prepares here, where the kit's player would report an
            // error.
            fail(-1, "no playable track");
            return;
        }
        mDuration = mSource.getDuration() > 0 ? mSource.getDuration() : DEFAULT_DURATION_MS;
        boolean sized = track.getVideoWidth() > 0 && track.getVideoHeight() > 0;
        // The size comes from the track, or from the 1080x1920 default, and not from decoded
        // frames as in the kit's player.
        mAdapter.getTTVideoEngine().setVideoSize(sized ? track.getVideoWidth() : DEFAULT_WIDTH, sized ? track.getVideoHeight() : DEFAULT_HEIGHT);
        mState = PlayerEvents.State.PREPARED;
        send(new StatePrepared());
        if (mStartWhenPrepared) start();
    }

    private void fail(int code, String message) {
        stopClock();
        mState = PlayerEvents.State.ERROR;
        send(new StateError(new PlayerException(code, message)));
    }

    @Override
    public void start() {
        switch (mState) {
            case PlayerEvents.State.PREPARED:
            case PlayerEvents.State.PAUSED:
            case PlayerEvents.State.COMPLETED:
                break;
            default:
                return;
        }
        send(new ActionStart());
        if (mState == PlayerEvents.State.COMPLETED) mPosition = 0;
        mState = PlayerEvents.State.STARTED;
        mClockAt = SystemClock.uptimeMillis();
        send(new StateStarted());
        if (!mFirstFrameSent) {
            mFirstFrameSent = true;
            // The first-frame event is sent one main-looper turn after the first start, not when a
            // frame is actually drawn.
            mHandler.post(() -> {
                if (mState == PlayerEvents.State.STARTED || mState == PlayerEvents.State.PAUSED) send(new InfoVideoRenderingStart());
            });
        }
        scheduleTick();
    }

    /** Posts the next tick for when the position reaches the next multiple of TICK_MS at the current speed. */
    private void scheduleTick() {
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, (long) Math.ceil((TICK_MS - mPosition % TICK_MS) / mSpeed));
    }

    /** Moves the position on by the time passed since the last reading, at the current speed. */
    private void advance() {
        if (mState != PlayerEvents.State.STARTED) return;
        long now = SystemClock.uptimeMillis();
        mPosition = Math.min(getDuration(), mPosition + (long) ((now - mClockAt) * mSpeed));
        mClockAt = now;
    }

    private void tick() {
        if (mState != PlayerEvents.State.STARTED) return;
        advance();
        send(new InfoProgressUpdate());
        if (mPosition >= getDuration()) {
            if (mLooping) {
                mPosition = 0;
            } else {
                mState = PlayerEvents.State.COMPLETED;
                send(new StateCompleted());
                return;
            }
        }
        scheduleTick();
    }

    private void stopClock() {
        advance();
        mHandler.removeCallbacks(mTick);
    }

    @Override
    public void pause() {
        if (mState != PlayerEvents.State.STARTED && mState != PlayerEvents.State.PREPARED) return;
        stopClock();
        mState = PlayerEvents.State.PAUSED;
        send(new StatePaused());
    }

    @Override
    public void stop() {
        if (mState == PlayerEvents.State.RELEASED || mState == PlayerEvents.State.STOPPED) return;
        stopClock();
        mState = PlayerEvents.State.STOPPED;
        send(new StateStopped());
    }

    @Override
    public void release() {
        if (mState == PlayerEvents.State.RELEASED) return;
        stopClock();
        mHandler.removeCallbacksAndMessages(null);
        mState = PlayerEvents.State.RELEASED;
        send(new StateReleased());
        mDispatcher.removeAllEventListener();
    }

    @Override
    public void seekTo(long position) {
        if (!isInPlaybackState()) return;
        advance();
        mPosition = Math.max(0, Math.min(position, getDuration()));
        mClockAt = SystemClock.uptimeMillis();
        if (mState == PlayerEvents.State.STARTED) scheduleTick();
        send(new InfoSeekComplete());
    }

    @Override public int getState() { return mState; }
    @Override public boolean isPrepared() { return mState == PlayerEvents.State.PREPARED; }
    @Override public boolean isPlaying() { return mState == PlayerEvents.State.STARTED; }
    @Override public boolean isPaused() { return mState == PlayerEvents.State.PAUSED; }
    @Override public boolean isCompleted() { return mState == PlayerEvents.State.COMPLETED; }
    @Override public boolean isError() { return mState == PlayerEvents.State.ERROR; }
    @Override public boolean isReleased() { return mState == PlayerEvents.State.RELEASED; }

    @Override
    public boolean isInPlaybackState() {
        return mState == PlayerEvents.State.PREPARED || mState == PlayerEvents.State.STARTED
                || mState == PlayerEvents.State.PAUSED || mState == PlayerEvents.State.COMPLETED;
    }

    @Override
    public long getDuration() { return mDuration; }

    @Override
    public long getCurrentPosition() {
        advance();
        return mPosition;
    }

    @Override public float getSpeed() { return mSpeed; }

    @Override
    public void setSpeed(float speed) {
        if (speed <= 0) return;
        advance();
        mSpeed = speed;
        if (mState == PlayerEvents.State.STARTED) scheduleTick();
    }

    @Override public boolean isLooping() { return mLooping; }
    @Override public void setLooping(boolean looping) { mLooping = looping; }
    @Override public PlayerAdapter getPlayerAdapter() { return mAdapter; }
}

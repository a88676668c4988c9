/*
 * Times playback for each video and reports every closed segment with a UUID trace id, which stays
 * the same while the same video keeps playing. start switches videos or resumes one, and closes
 * the open segment when the video changes. beginTrackingIfNeeded ignores a restart of the same
 * video within one second, and pause closes the segment. A startTime of 0 means no segment is
 * open.
 */
package com.torbedor.shortplay.feed.impl.player.utils;

import android.text.TextUtils;
import android.util.Log;

import com.torbedor.utils.LOG;

import java.util.UUID;

public class TrackTimeTracker {
    public long startTime;
    private long endTime;
    private String currentVid;
    private String previousVid;
    TrackTimeListener listener;
    private String traceId;


    private void recordTrackTime() {
        LOG.D("track_time", "playEvent:" + this.startTime + ", trace:" + Log.getStackTraceString(new Throwable()));
        if (this.startTime == 0L) {
            return;
        } else {
            this.endTime = System.currentTimeMillis();
            final long finalDuration = this.endTime - this.startTime;
            // A segment shorter than 200 ms is dropped. Otherwise the listener gets the start,
            // end, duration and trace id, or an empty string if no trace id exists yet.
            if (finalDuration < 200L) {
                this.endTime = 0L;
                this.startTime = 0L;
            } else {
                try {
                    if (this.listener != null) {
                        LOG.D("track_time", "onTrackTime:" + this.startTime);

                        this.listener.onTrackTime(this.startTime, this.endTime, finalDuration,
                                this.traceId == null ? "" : this.traceId);
                    }

                    this.endTime = 0L;
                    this.startTime = 0L;
                } catch (Exception e) {
                    LOG.E("Duration", e.getMessage());
                }

            }
        }
    }

    private void beginTrackingIfNeeded() {
        long durationSinceLastVideoStart = System.currentTimeMillis() - this.startTime;
        // When startTime is 0, this difference is the whole clock value, so the check is false and
        // a new segment starts.
        boolean isShortPressInterval = durationSinceLastVideoStart < 1000L;
        LOG.D("track_time ", "mPreVid:" + this.previousVid + ", mVid:" + this.currentVid + " < 1000:" + isShortPressInterval + ", thread:" + Thread.currentThread());

        boolean isRepeatedVideoWithin1s = TextUtils.equals(this.previousVid, this.currentVid)
                && isShortPressInterval;
        // For example, start(a) at 5,000 opens a segment and start(a) at 5,400 keeps it. start(b)
        // at 9,000 first reports 4,000 ms under a's trace in start, then opens a new segment here.
        if (!isRepeatedVideoWithin1s) {
            LOG.D("track_time", "mStartTime:" + this.startTime + ", mStartTime > 0:" + (this.startTime > 0L));

            // Closes a segment that is still open after start, for example when the same video
            // starts again more than one second later.
            if (this.startTime > 0L) {
                this.recordTrackTime();
            }

            this.startTime = System.currentTimeMillis();
        }
    }

    public long getPlayTime() {
        return System.currentTimeMillis() - this.startTime;
    }

    public void pause() {
        // Closes the segment and zeroes startTime, so the next start opens a new segment; the
        // trace id is kept if the video is the same.
        this.recordTrackTime();
    }

    public void setTrackTimeListener(TrackTimeListener trackTimeListener) {
        this.listener = trackTimeListener;
    }

    public void start(String videoId) {
        // A new trace id is made on the first call or when the video changes, after the old
        // video's open segment has been reported under its own id.
        if (this.traceId == null || this.currentVid == null || !this.currentVid.equals(videoId)) {
            if (this.startTime > 0L) {
                this.recordTrackTime();
            }
            this.traceId = UUID.randomUUID().toString();
        }

        this.previousVid = this.currentVid;
        this.currentVid = videoId;
        this.beginTrackingIfNeeded();
    }


    public interface TrackTimeListener {
        void onTrackTime(long startTime, long endTime, long duration, String traceId);
    }
}

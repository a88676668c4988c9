/*
 * Measures play sessions as wall-clock segments. Each finished segment goes to an optional
 * listener and is added to the saved daily and total counters in PlayReadTimeRecord. start opens a
 * segment and first closes any segment that is still open; uploadDuration and playEvent close it.
 * A startTime of 0 means no segment is open, and recordDuration sets it back to 0 after reporting.
 * The first report on a new day also sends an sm_report_event message on LiveDataBus.
 */
package com.torbedor.shortplay.feed.impl.player.utils;

import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import com.torbedor.utils.LOG;
import com.torbedor.utils.livedatabus.LiveDataBus;

public class PlayDurationTracker {
    private long endTime;
    private long startTime;
    DurationListener trackTimeListener;


    private void recordDuration() {
        Log.e("duration", "Duration:playEvent:" + startTime);
        // No segment is open, so there is nothing to report.
        if (this.startTime == 0) {
            return;
        }

        this.endTime = System.currentTimeMillis();
        long duration = this.endTime - this.startTime;


        // 过滤掉过短的时长
        if (duration < 200) {
            // A segment shorter than 200 ms is dropped without reaching the listener or the
            // counters, and the live resume time is cleared.
            this.endTime = 0;
            this.startTime = 0;
            PlayReadTimeRecord.onPause();
            return;
        }

        if (PlayReadTimeRecord.lastReportTime == 0 || !DateUtils.isToday(PlayReadTimeRecord.lastReportTime)) {
            LOG.D("Duration", "send sm_report_event " + PlayReadTimeRecord.lastReportTime);
            // LiveData setValue must run on the main thread, so other threads use postValue
            // instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LiveDataBus.get().with("sm_report_event").setValue("report");
            } else {
                LiveDataBus.get().with("sm_report_event").postValue("report");
            }
        }

        long startTime = this.startTime;
        // Marks today as reported, so later segments on the same day skip the broadcast.
        PlayReadTimeRecord.lastReportTime = startTime;
        try {
            if (trackTimeListener != null) {
                trackTimeListener.onTrackTime(startTime, this.endTime, duration);
            }
            this.endTime = 0;
            this.startTime = 0;
            PlayReadTimeRecord.onPause();
        } catch (Exception e) {
            LOG.E("Duration", e.getMessage());
        }

        // This runs even when the listener threw, so the time is still counted.
        PlayReadTimeRecord.setTodayReadTime(duration);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTodayReadDuration() {
        long todayReadTimeInfo = 0 + PlayReadTimeRecord.getReadTime().getTodayReadTime();
        return todayReadTimeInfo;
    }

    public long getTotalReadTime() {
        // 总时长
        long totalReadTimeInfo = 0 + PlayReadTimeRecord.getTotalReadTime();
        return totalReadTimeInfo;
    }

    public void pause() {
        // Only stops the live time in PlayReadTimeRecord; the open segment stays open until
        // uploadDuration or start closes it.
        PlayReadTimeRecord.onPause();
    }

    public void playEvent(long msec) {
        if (startTime == 0) {
            return;
        }
        // Moves the start back by msec before closing the segment. For example, a segment started
        // at 10,000 and closed by playEvent(500) at 12,000 records 2,500 ms, and a new segment
        // then opens at once.
        startTime = startTime - msec;
        recordDuration();
        startTime = System.currentTimeMillis();
        return;
    }

    public void setTrackTimeListener(DurationListener durationListener) {
        this.trackTimeListener = durationListener;
    }

    public void start() {

        if (this.startTime > 0) {
            recordDuration();

        }
        // Marks the live resume point so that getReadTime counts the new segment while it runs.
        this.startTime = System.currentTimeMillis();

        PlayReadTimeRecord.onResume();
    }

    public void uploadDuration() {
        recordDuration();
    }

    public interface DurationListener {
        void onTrackTime(long startTime, long endTime, long duration);
    }
}

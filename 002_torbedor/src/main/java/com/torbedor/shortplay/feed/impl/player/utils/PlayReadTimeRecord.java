/*
 * Keeps play time in CommonConfig under keys ending with the current account name: a daily counter
 * and a running total, plus one shared stamp for the day the daily counter was last cleared.
 * resumeTime holds the moment playback resumed, or -1 while paused, so getReadTime can add the
 * segment still running to the stored values. clearIfNewDay zeroes the daily counter lazily,
 * whenever the counter is read or updated on a later day.
 */
package com.torbedor.shortplay.feed.impl.player.utils;

import android.text.format.DateUtils;

import com.torbedor.app.account.api.IAccount;
import com.torbedor.router.api.Router;
import com.torbedor.shortplay.feed.api.bean.ReadTimeBean;
import com.torbedor.utils.LOG;
import com.torbedor.utils.config.CommonConfig;

public class PlayReadTimeRecord {
    private static long resumeTime = -1;
    public static long lastReportTime;

    /**
     * Returns true only when it zeroed today's counter. If the account lookup throws, the clear
     * time is already stamped and the method returns false.
     */
    private static boolean clearIfNewDay() {
        long clearTime = CommonConfig.getLong("player_clear_time", 0L);
        if (!DateUtils.isToday(clearTime)) {
            CommonConfig.setLong("player_clear_time", System.currentTimeMillis());
            try {
                CommonConfig.setLong("player_today_read_time" + ((IAccount) Router.getInstance().getProvider("/main/account/account/"))
                        .getName(), 0L);
                LOG.E("PlayRecord", "\u4e0d\u662f\u540c\u4e00\u5929\u4e86\uff0c\u6e05\u7a7a\u6570\u636e");
                return true;
            } catch (Throwable th) {
                LOG.e(th);
                return false;
            }
        }
        return false;
    }

    public static ReadTimeBean getReadTime() {
        String account = "";
        // Length of the live segment. For example, playback resumed 3,000 ms ago with 60,000 ms
        // stored for today gives 63,000 ms for today.
        long currentTime = resumeTime > 0 ? System.currentTimeMillis() - resumeTime : 0;
        try {
            account = ((IAccount) Router.getInstance().getProvider("/main/account/account/")).getName();
        } catch (Throwable th) {
            // If the lookup fails, account stays empty and the daily value is read under the bare
            // key prefix.
            LOG.e(th);
        }
        clearIfNewDay();
        long total = currentTime + getTotalReadTime();

        return new ReadTimeBean(total, currentTime + CommonConfig.getLong("player_today_read_time" + account, 0L), 0L);
    }

    public static long getTotalReadTime() {
        long total = 0L;
        try {
            total = CommonConfig.getLong("player_total_read_time" + ((IAccount) Router.getInstance().getProvider("/main/account/account/"))
                    .getName(), 0L);
            return total;
        } catch (Throwable th) {
            LOG.e(th);
            return total;
        }
    }

    public static void onPause() {
        // -1 marks the paused state, so getReadTime adds no live time.
        resumeTime = -1L;
    }

    public static void onResume() {
        resumeTime = System.currentTimeMillis();
    }

    public static void setTodayReadTime(long time) {
        clearIfNewDay();
        try {
            String account = ((IAccount) Router.getInstance().getProvider("/main/account/account/")).getName();
            long current = CommonConfig.getLong("player_today_read_time" + account, 0L);
            // Adds the time to both counters. For example, 10,000 ms stored plus 2,500 ms gives
            // 12,500 ms, and the total grows by the same 2,500 ms.
            CommonConfig.setLong("player_today_read_time" + account, time + current);
            setTotalReadTime(getTotalReadTime() + time);
        } catch (Throwable th) {
            LOG.e(th);
        }
    }

    public static void setTotalReadTime(long time) {
        try {
            CommonConfig.setLong("player_total_read_time" + ((IAccount) Router.getInstance().getProvider("/main/account/account/"))
                    .getName(), time);
        } catch (Throwable th) {
            LOG.e(th);
        }
    }
}

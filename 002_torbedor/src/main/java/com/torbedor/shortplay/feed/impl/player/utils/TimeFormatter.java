/*
 * Formats millisecond durations as clock strings. It reuses one static Formatter and StringBuilder
 * pair, which is created on first use and cleared before each call.
 */
package com.torbedor.shortplay.feed.impl.player.utils;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatter {
    private static Formatter formatter;
    private static StringBuilder builder;

    public static String time2String(long time) {
        if (time < 0) {
            return "";
        }
        // The part below one second is dropped. For example, 3,725,000 ms gives 01:02:05 and
        // 65,000 ms gives 01:05; hours are not wrapped.
        time /= 1000;
        long seconds = time % 60;
        long minutes = (time / 60) % 60;
        long hours = time / 3600;
        if (formatter == null) {
            builder = new StringBuilder();
            formatter = new Formatter(builder, Locale.getDefault());
        }
        // The shared builder still holds the previous result, so it is emptied before formatting.
        builder.setLength(0);
        if (hours > 0) {
            return formatter.format("%02d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)}).toString();
        }
        return formatter.format("%02d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)}).toString();
    }
}

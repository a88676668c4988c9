package com.torbedor.apm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Tags the crash monitor attaches to the reports that follow. */
public class MonitorCrashProvider {
    public static final MonitorCrashProvider INSTANCE = new MonitorCrashProvider();

    private final Map<String, String> tags = new ConcurrentHashMap<>();

    public void addTags(String key, String value) {
        if (key != null && value != null) tags.put(key, value);
    }

    public Map<String, String> getTags() {
        return tags;
    }
}

package com.torbedor.base

import android.os.SystemClock
import com.torbedor.utils.LOG

/** Steps of the app's start whose times are recorded. */
enum class EventName {
    MainActivity_ONCREATE,
    MainActivity_ONATTACHEDTOWINDOW,
    MainActivity_ONRESUME,
    MainActivity_ONSTART,
    MainActivity_ONWINDOWFOCUSCHANGE,
    PrivacyDialog_ONCLICK,
    MainFragment_ONCREATE,
    MainFragment_ONRESUME,
}

/** Records when each start step is first reached, and whether the privacy dialog was part of the start. */
object AppStartTracker {
    private const val TAG = "AppStartTracker"

    @JvmStatic
    var showPrivacy: Boolean = false

    private val times = LinkedHashMap<EventName, Long>()

    @JvmStatic
    fun reportLaunchTime(event: EventName) {
        synchronized(times) {
            if (times.containsKey(event)) return
            val now = SystemClock.elapsedRealtime()
            times[event] = now
            LOG.D(TAG, "$event at $now ms (privacy shown: $showPrivacy)")
        }
    }
}

package com.torbedor.shortplay.feed.api.bean

/** Watch time in ms: in total, today, and in the current session. */
data class ReadTimeBean(val totalReadTime: Long, val todayReadTime: Long, val sessionTime: Long)

package com.torbedor.shortplay.feed.impl.viewmodel

import com.torbedor.utils.LOG

/** Reports how long one video was watched in one go. */
class DurationReportViewModel {
    fun report(vid: String, durationSeconds: Long, collectionInfoCode: String?) {
        LOG.D("DurationReport", "vid=$vid play=$collectionInfoCode watched=$durationSeconds")
    }
}

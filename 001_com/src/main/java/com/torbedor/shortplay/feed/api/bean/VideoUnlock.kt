/*
 * Serializable unlock settings that group ad identifiers, counters and flags, and nest a list of
 * VideoAdItem entries.
 */
package com.torbedor.shortplay.feed.api.bean

import java.io.Serializable

data class VideoUnlock(
    var id: Int = 0,
    var dateline_flag: Int = 0,
    var dateline_time: Int = 0,
    var video_ad_id: String? = null,
    var enable_extra_video: Boolean = false,
    var extra_video_ad_id: String? = null,
    var extra_reward_amount: Int = 0,
    var unlock_after_show_vip: Boolean = false,
    var unlock_count: Int = 0,
    var total_video_count: Int = 0,
    var video_ad_list: MutableList<VideoAdItem>? = null,
) : Serializable

/*
 * A serializable video-ad entry whose numeric fields default to 0, strings to null and done_status
 * to false.
 */
package com.torbedor.shortplay.feed.api.bean

import java.io.Serializable

data class VideoAdItem(
    var sub_id: String? = null,
    var video_count: Int = 0,
    var reward_type: String? = null,
    var reward_amount: Int = 0,
    var reward_limit: Int = 0,
    var done_status: Boolean = false,
) : Serializable

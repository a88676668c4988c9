/*
 * Defines the free-trial type codes, trial durations in seconds and Block data keys, and the two
 * Block extensions read those keys as yes-or-no flags.
 */
package com.torbedor.shortplay.feed.impl

import com.torbedor.app.view.block.Block

/**
 * 免费试看视频的type
 */
const val TRY_TYPE_NULL = 0//空, 不可免费试看

const val TRY_TYPE_LISTEN = 1//可免费试听

const val TRY_TYPE_WATCH = 2//可免费试看

const val IS_VIDEO_PREVIEW = "is_video_preview"

/**是否为模拟短剧试看*/
const val IS_VIDEO_MOCK_SHORT_PLAY = "is_video_mock_short_play"

/**试看默认20秒*/
const val TRY_DEFAULT_DURATION = 20

/**试看最小时长3秒*/
const val TRY_MIN_DURATION = 3

/**
 * Only a stored true counts; a missing key or any other value gives false.
 */
fun Block.isVideoPreview(): Boolean {
    return this.getData<Boolean>(IS_VIDEO_PREVIEW) == true
}

fun Block.isVideoMockShortPlay(): Boolean {
    return this.getData<Boolean>(IS_VIDEO_MOCK_SHORT_PLAY) == true
}

/**
 * 付费点日志
 */
const val LOG_UNLOCK_VIDEO = "付费点会员激励视频"

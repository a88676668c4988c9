/*
 * Lists the retention triggers with their string values; fromValue maps a string back and returns
 * null when none matches.
 */
package com.torbedor.shortplay.feed.impl.player.retention

enum class RetentionTriggerScene(val value: String) {
    CLOSE_RECHARGE("close_recharge"),      // 关闭充值弹窗
    WATCH_AD_FAIL("watch_ad_fail"),        // 广告失败
    CLOSE_UNLOCK_WINDOW("close_unlock_window")  // 关闭解锁弹窗
    ;

    companion object {
        fun fromValue(value: String): RetentionTriggerScene? =
            values().find { it.value == value }
    }
}

/*
 * Gathers the string constants used as event names, tracking names and data keys in the player
 * block. Because they are const vals in an object, they are compile-time constants that can be
 * used in when branches. Any code that sends or matches these names must use the exact same
 * strings, so changing a value silently breaks that matching.
 */
package com.torbedor.shortplay.feed.impl.player.block

object ExternalEventType {
    const val EVENT_SHARE_CLICK = "event_share_click"
    const val EVENT_COLLECT = "event_collect"
    const val EVENT_UNLOCK_ORDERS_CHANGE = "event_unlock_orders_change"
    const val EVENT_UNLOCK_CLICK = "event_unlock_click"
    const val EVENT_UNLOCK_SUCCESS = "event_unlock_success"
    const val EVENT_CHECKOUT_DIALOG_NEED_SHOW = "event_checkout_dialog_need_show"
    const val EVENT_REWARD_VIDEO_TIMES_CHANGED = "event_reward_video_times_changed"
    const val EVENT_CHARGE_CLICK = "event_charge_click"
    const val EVENT_UNLOCK_COUNT_CHANGED = "event_unlock_count_changed"
    const val EVENT_UNLOCK_EMPTY_CLICK = "event_unlock_empty_click"
    const val EVENT_UNLOCK_AD_CLICK = "event_unlock_ad_click"
    const val EVENT_UNLOCK_STYLE_CHANGED = "event_unlock_style_changed"
    const val EVENT_SHOW_CHARGE_PAGE = "event_show_charge_page"
    const val EVENT_SHOW_UNLOCK_PAGE = "event_show_unlock_page"
    const val EVENT_VIP_STATUS_CHANGED = "event_vip_status_changed"
    const val EVENT_CANCEL_COLLECT = "event_cancel_collect"
    const val EVENT_TRY_LISTEN_START = "event_try_listen_start"
    const val EVENT_TRY_LISTEN_END = "event_try_listen_end"
    const val EVENT_TRY_WATCH_EMPTY_CLICK = "event_try_watch_empty_click"
    const val EVENT_UNLOCK_AD_TRY_CLICK = "event_unlock_ad_try_click"
    const val EVENT_ENTER_IMMERSE_CLICK = "event_enter_immerse_click"
    const val EVENT_EXIT_IMMERSE_CLICK = "event_exit_immerse_click"

    /**
     * These four try-watch names differ only by their suffix, and they are distinct from the
     * try-listen pair above.
     */
    const val EVENT_TRY_WATCH_START = "event_try_watch_start"
    const val EVENT_TRY_WATCH_END = "event_try_watch_end"
    const val EVENT_TRY_WATCH_PAUSE = "event_try_watch_pause"
    const val EVENT_TRY_WATCH_RESUME = "event_try_watch_resume"

    /**
     * Unlike the EVENT_ entries, TRACK_ values drop their prefix inside the string.
     */
    const val TRACK_RANK_TAG_CLICK = "rank_tag_click"

    const val TRACK_CANCEL_COLLECT_POP_SHOW = "cancel_collect_pop_show"
    const val TRACK_CANCEL_COLLECT_POP_CLICK_OK = "cancel_collect_pop_click_ok"
    const val TRACK_CANCEL_COLLECT_POP_CLICK_NO = "cancel_collect_pop_click_no"

    /**
     * DATA_KEY_ values name attached data rather than events, yet they sit in the same string
     * namespace.
     */
    const val DATA_KEY_FEED_AD = "data_key_feed_ad"
    const val DATA_KEY_AD_RESOURCE_ID = "data_key_ad_resource_id"

    /**
     * This value differs from EVENT_UNLOCK_CLICK, so an equality match on one never matches the
     * other.
     */
    const val EVENT_VIDEO_UNLOCK_CLICK = "event_video_unlock_click"

    const val EVENT_VIRTUAL_ACCOUNT_CHANGE = "event_virtual_account_change"
}

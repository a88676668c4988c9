/*
 * Holds integer IDs for string resources as compile-time constants, so code in this package can
 * pass a name such as search_default_hint to Android calls that take a string resource ID and load
 * the text at runtime. The class has no state or behaviour beyond these values.
 */
package com.torbedor.shortplay.search.impl;

/**
 * All IDs share the high bits 0x730a; under Android's resource ID layout the top byte names the
 * resource package and the next byte the resource type, while the low 16 bits pick the entry.
 */
public final class R$string {
    /**
     * Because each field is a static final int set from a literal, the Java compiler copies the
     * value into every class that reads it, so a changed ID only takes effect in a caller once
     * that caller is recompiled.
     */
    public static final int app_name = 0x730a000e;
    public static final int license_info = 0x730a006f;
    public static final int login_network_error_msg = 0x730a0071;
    public static final int network_load_failed = 0x730a009f;
    public static final int network_load_failed_retry = 0x730a00a0;
    public static final int search_box_button_text = 0x730a00dc;
    public static final int search_default_hint = 0x730a00dd;
    /**
     * Entry numbers rise in the same order as the field names but with gaps, for example from
     * 0x000e at app_name to 0x006f at license_info, so no ID should be worked out by adding an
     * offset to another one.
     */
    public static final int search_history = 0x730a00de;
    public static final int search_history_refresh = 0x730a00df;
    public static final int search_hot_key = 0x730a00e0;
    public static final int search_ranking_recommend_more_title = 0x730a00e1;
    public static final int search_result_finish_empty_tip = 0x730a00e2;
    public static final int search_result_finish_tip = 0x730a00e3;
    public static final int search_result_recommend_title = 0x730a00e4;
    public static final int update_title = 0x730a0119;
    public static final int vest_str_def_empty = 0x730a011e;
    public static final int vest_str_def_error = 0x730a011f;
    public static final int vest_str_def_loading = 0x730a0120;
    public static final int vest_str_def_retry = 0x730a0121;
    public static final int vevod_feed_video_vv_layer_watch_count_info = 0x730a0122;
    public static final int vevod_lib_plugin_feed_next_play_after_5s = 0x730a0123;
    public static final int vevod_lib_plugin_feed_recently_viewed = 0x730a0124;
    public static final int vevod_media_seek_bar_text2 = 0x730a0125;
    public static final int vevod_media_seekbar_text1 = 0x730a0126;
    public static final int vevod_more_dialog_category_loop_mode = 0x730a0127;
    public static final int vevod_more_dialog_item_assist_func = 0x730a0128;
    public static final int vevod_more_dialog_item_audio_mode = 0x730a0129;
    public static final int vevod_more_dialog_item_collect = 0x730a012a;
    public static final int vevod_more_dialog_item_danmaku = 0x730a012b;
    public static final int vevod_more_dialog_item_download = 0x730a012c;
    public static final int vevod_more_dialog_item_feedback = 0x730a012d;
    public static final int vevod_more_dialog_item_full_width = 0x730a012e;
    public static final int vevod_more_dialog_item_loop = 0x730a012f;
    public static final int vevod_more_dialog_item_noloop = 0x730a0130;
    public static final int vevod_more_dialog_item_not_interested = 0x730a0131;
    public static final int vevod_more_dialog_item_play_background = 0x730a0132;
    public static final int vevod_more_dialog_item_report = 0x730a0133;
    public static final int vevod_more_dialog_item_share = 0x730a0134;
    public static final int vevod_more_dialog_item_super_res = 0x730a0135;
    public static final int vevod_more_dialog_item_timer = 0x730a0136;
    public static final int vevod_net_error = 0x730a0137;
    public static final int vevod_play_complete_replay = 0x730a0138;
    public static final int vevod_play_error_text = 0x730a0139;
    public static final int vevod_quality_select_tips_switched = 0x730a013a;
    public static final int vevod_quality_select_tips_will_switch = 0x730a013b;
    public static final int vevod_quality_select_title = 0x730a013c;
    public static final int vevod_speed_select_default = 0x730a013d;
    public static final int vevod_speed_select_dialog_title = 0x730a013e;
    public static final int vevod_speed_up = 0x730a013f;
    public static final int vevod_time_progress_bar_speed = 0x730a0140;
    public static final int vevod_time_progress_send_danmaku = 0x730a0141;
    public static final int vevod_time_progress_subtitle = 0x730a0142;
    public static final int vevod_tips_sync_start_time = 0x730a0143;
    public static final int zyvod_speed_up = 0x730a0150;

    /**
     * The private constructor stops the class from being instantiated, so its members are only
     * reached through the class name.
     */
    private R$string() {
    }
}

/*
 * Maps each named drawable to the integer identifier that Android resource lookups take, as public
 * static final int constants on a class whose only constructor is private. All values share the
 * top byte 0x73 and the type byte 0x06, so only the low 16 bits tell entries apart. Down the list,
 * values rise as the names sort character by character, with some numbers left out. Since the
 * fields are compile-time constants, Java copies each value into the code that reads it, so a
 * changed value reaches a caller only once that caller is recompiled.
 */
package com.torbedor.shortplay.search.impl;

public final class R$drawable {
  /**
   * Each number has to equal the ID of the drawable with the same name in the app's packaged
   * resources. A value that matches no drawable still compiles, but a lookup such as
   * Resources.getDrawable then throws Resources.NotFoundException at run time. A value that
   * matches a different drawable silently draws that one instead.
   */
  public static final int back_player=0x7306000a;
  /**
   * The cancel-button, confirm-button and dialog backgrounds take the adjacent IDs 0x7306000c,
   * 0x7306000d and 0x7306000e. Since all three are plain ints, passing one where another is meant
   * compiles and simply draws the other shape.
   */
  public static final int background_dialog_confirm_and_cancel_cancel_button_search=0x7306000c;
  public static final int background_dialog_confirm_and_cancel_confirm_button_search=0x7306000d;
  public static final int background_dialog_confirm_and_cancel_search=0x7306000e;
  public static final int background_search_history_key=0x7306000f;
  public static final int background_search_hot_key=0x73060010;
  public static final int bg_corner_choose_item=0x73060025;
  public static final int bg_dialog_selections=0x73060032;
  public static final int bg_pay_point_marker=0x73060064;
  /**
   * The ranking card and the border and header backgrounds for the default, new and soar variants
   * fill 0x73060079 to 0x7306007f. Each variant's border comes directly before its header because
   * border sorts first, e.g. 0x7306007c and 0x7306007d for new.
   */
  public static final int bg_search_ranking_card=0x73060079;
  public static final int bg_search_ranking_default_border=0x7306007a;
  public static final int bg_search_ranking_default_header=0x7306007b;
  public static final int bg_search_ranking_new_border=0x7306007c;
  public static final int bg_search_ranking_new_header=0x7306007d;
  public static final int bg_search_ranking_soar_border=0x7306007e;
  public static final int bg_search_ranking_soar_header=0x7306007f;
  public static final int bg_search_result_item=0x73060080;
  public static final int bottom_place=0x730600a8;
  public static final int choose_close_icon=0x730600aa;
  public static final int choose_episodes_collect_bg=0x730600ab;
  /**
   * collect (0x730600ad) and colleted (0x730600b0) are two separate entries three apart, so code
   * that swaps an icon between states must name both constants rather than adding to one. like and
   * liked (0x730601d4, 0x730601d6), and follow and icon_followed, sit apart in the same way.
   */
  public static final int collect=0x730600ad;
  public static final int colleted=0x730600b0;
  public static final int default_head=0x730600cb;
  public static final int follow=0x730600f4;
  public static final int ic_allow_right=0x730600fb;
  public static final int ic_cancel_immerse=0x730600fe;
  public static final int ic_choose_episode_collect=0x73060100;
  public static final int ic_close=0x73060102;
  public static final int ic_immerse=0x73060112;
  public static final int ic_search_ranking_recommend_more=0x73060120;
  public static final int ic_t=0x73060127;
  public static final int icon_error=0x73060144;
  public static final int icon_followed=0x73060147;
  public static final int icon_go_back_to_left_arrow=0x73060149;
  public static final int icon_loading=0x73060153;
  public static final int icon_search_association_item=0x73060181;
  public static final int icon_search_douyin_hot_search=0x73060182;
  public static final int icon_search_expert_recommendation=0x73060183;
  /**
   * Rank icons sort as text, 1, 10, 2, ... 9, so the ID for rank N is not rank_1 plus N minus 1.
   * For N = 3 that gives 0x73060184 + 2 = 0x73060186, which is icon_search_favorites_rank_2, while
   * rank_3 is 0x73060187. Rank 10 sits at rank_1 + 1 and ranks 2 to 9 at rank_1 + N, so only rank
   * 1 lands where that offset expects.
   */
  public static final int icon_search_favorites_rank_1=0x73060184;
  public static final int icon_search_favorites_rank_10=0x73060185;
  public static final int icon_search_favorites_rank_2=0x73060186;
  public static final int icon_search_favorites_rank_3=0x73060187;
  public static final int icon_search_favorites_rank_4=0x73060188;
  public static final int icon_search_favorites_rank_5=0x73060189;
  public static final int icon_search_favorites_rank_6=0x7306018a;
  public static final int icon_search_favorites_rank_7=0x7306018b;
  public static final int icon_search_favorites_rank_8=0x7306018c;
  public static final int icon_search_favorites_rank_9=0x7306018d;
  /**
   * The hot set repeats that layout from 0x7306018e, with rank_10 at 0x7306018f and rank_9 last at
   * 0x73060197. The rising set below does the same from 0x7306019c, with rank_10 at 0x7306019d.
   */
  public static final int icon_search_hot_rank_1=0x7306018e;
  public static final int icon_search_hot_rank_10=0x7306018f;
  public static final int icon_search_hot_rank_2=0x73060190;
  public static final int icon_search_hot_rank_3=0x73060191;
  public static final int icon_search_hot_rank_4=0x73060192;
  public static final int icon_search_hot_rank_5=0x73060193;
  public static final int icon_search_hot_rank_6=0x73060194;
  public static final int icon_search_hot_rank_7=0x73060195;
  public static final int icon_search_hot_rank_8=0x73060196;
  public static final int icon_search_hot_rank_9=0x73060197;
  /**
   * The burst, hot and new hot-word badges are three separate consecutive entries, 0x73060198 to
   * 0x7306019a, chosen by name.
   */
  public static final int icon_search_hot_word_burst=0x73060198;
  public static final int icon_search_hot_word_hot=0x73060199;
  public static final int icon_search_hot_word_new=0x7306019a;
  public static final int icon_search_new_drama_preview=0x7306019b;
  public static final int icon_search_rising_rank_1=0x7306019c;
  public static final int icon_search_rising_rank_10=0x7306019d;
  public static final int icon_search_rising_rank_2=0x7306019e;
  public static final int icon_search_rising_rank_3=0x7306019f;
  public static final int icon_search_rising_rank_4=0x730601a0;
  public static final int icon_search_rising_rank_5=0x730601a1;
  public static final int icon_search_rising_rank_6=0x730601a2;
  public static final int icon_search_rising_rank_7=0x730601a3;
  public static final int icon_search_rising_rank_8=0x730601a4;
  public static final int icon_search_rising_rank_9=0x730601a5;
  public static final int icon_search_you_might_like=0x730601a6;
  public static final int like=0x730601d4;
  public static final int liked=0x730601d6;
  public static final int load_more_icon=0x730601d7;
  public static final int loading=0x730601d8;
  public static final int mask_layer=0x730601e1;
  public static final int no_net_default=0x730601fd;
  public static final int progress_loading=0x7306021e;
  public static final int seekbar_progress_light_v=0x73060227;
  public static final int seekbar_progress_v=0x73060228;
  /**
   * The item and episode-collect selected/unselected pairs sit at 0x73060245/0x73060246 and
   * 0x73060248/0x73060249. shape_chaoose_status falls between them at 0x73060247, so the two pairs
   * are not evenly spaced.
   */
  public static final int shape_chaoose_item_selected=0x73060245;
  public static final int shape_chaoose_item_unselected=0x73060246;
  public static final int shape_chaoose_status=0x73060247;
  public static final int shape_choose_episodes_collect_selected=0x73060248;
  public static final int shape_choose_episodes_collect_unselected=0x73060249;
  public static final int shape_circle_normal=0x7306024a;
  public static final int shape_circle_ordinary=0x7306024b;
  public static final int shape_circle_select=0x7306024c;
  public static final int shape_dialog_confirm=0x7306024e;
  public static final int shape_error_btn=0x73060251;
  public static final int shape_insertion_handle_transparent=0x73060253;
  public static final int shape_item_classify=0x73060254;
  public static final int shape_network_error=0x73060257;
  public static final int shape_network_error_daishu=0x73060258;
  public static final int shape_seek_thumb_h=0x7306025f;
  public static final int shape_seek_thumb_v=0x73060260;
  public static final int shape_seekbar_thumb=0x73060261;
  public static final int shape_seekbar_time=0x73060262;
  public static final int shape_solid_10=0x73060269;
  public static final int shape_stroke_10=0x7306026a;
  public static final int shape_tag=0x7306026b;
  public static final int speed_up_bg=0x73060275;
  public static final int top_mask_layer=0x73060287;
  public static final int vest_anim_def_loading=0x7306028a;
  /**
   * The four rank label backgrounds here and the four rank label icons below share the suffixes
   * collect, hot, new and soar. Each icon's ID is its background's plus 0x10, e.g. hot is
   * 0x7306028c and 0x7306029c, but code that relies on that spacing breaks as soon as either value
   * changes.
   */
  public static final int vest_bg_rank_item_label_collect=0x7306028b;
  public static final int vest_bg_rank_item_label_hot=0x7306028c;
  public static final int vest_bg_rank_item_label_new=0x7306028d;
  public static final int vest_bg_rank_item_label_soar=0x7306028e;
  public static final int vest_bg_shadow=0x7306028f;
  public static final int vest_bg_short_video_card_go_watch=0x73060290;
  public static final int vest_bg_short_video_card_tag=0x73060291;
  public static final int vest_bg_short_video_retain_card_dialog=0x73060292;
  public static final int vest_bg_short_video_retain_card_dialog_top=0x73060293;
  public static final int vest_bg_short_video_retain_card_title=0x73060294;
  public static final int vest_feed_bg_content_store=0x73060297;
  public static final int vest_feed_ic_rank_item_label_collect=0x7306029b;
  public static final int vest_feed_ic_rank_item_label_hot=0x7306029c;
  public static final int vest_feed_ic_rank_item_label_new=0x7306029d;
  public static final int vest_feed_ic_rank_item_label_soar=0x7306029e;
  public static final int vest_ic_checkout_pay_toggle_expanded=0x7306029f;
  public static final int vest_ic_checkout_pay_toggle_unexpanded=0x730602a0;
  public static final int vest_ic_close_line_dark_20dp=0x730602a1;
  public static final int vest_ic_close_short_video_retain_card=0x730602a2;
  public static final int vest_ic_ctr_back_black=0x730602a3;
  public static final int vest_ic_ctr_back_white=0x730602a4;
  public static final int vest_ic_ctr_close=0x730602a5;
  public static final int vest_ic_ctr_close_line=0x730602a6;
  public static final int vest_ic_ctr_dialog_close=0x730602a7;
  public static final int vest_ic_ctr_item_arrow_right=0x730602a8;
  public static final int vest_ic_def_empty=0x730602a9;
  public static final int vest_ic_def_error=0x730602aa;
  public static final int vest_ic_def_error_dark=0x730602ab;
  public static final int vest_ic_def_loading=0x730602ac;
  public static final int vest_ic_play_play=0x730602ad;
  public static final int vest_ic_player_full_screen=0x730602ae;
  public static final int vest_ic_player_full_screen_cancel=0x730602af;
  public static final int vest_ic_player_full_screen_menu_up_arrow=0x730602b0;
  /**
   * Sorted as text, the index icons run one, other, three, two, so 0x730602b2 is index one and
   * 0x730602b5 is index two; select them by name, not by counting from the first.
   */
  public static final int vest_ic_ranking_card_index_one=0x730602b2;
  public static final int vest_ic_ranking_card_index_other=0x730602b3;
  public static final int vest_ic_ranking_card_index_three=0x730602b4;
  public static final int vest_ic_ranking_card_index_two=0x730602b5;
  public static final int vest_shape_bg_bottom_dialog=0x730602c6;
  public static final int vest_shape_bg_btn_large_negative=0x730602c7;
  public static final int vest_shape_bg_btn_large_positive=0x730602c8;
  public static final int vest_shape_bg_btn_large_positive_p10=0x730602c9;
  public static final int vest_shape_bg_btn_vip=0x730602ca;
  public static final int vest_shape_cover_place_holder=0x730602cb;
  public static final int vest_short_video_card_item_bottom_info_bg=0x730602cc;
  public static final int vevod_brightness_layer_brightness_ic=0x730602cd;
  public static final int vevod_brightness_volume_layer_bg=0x730602ce;
  public static final int vevod_dialog_layer_bg=0x730602cf;
  public static final int vevod_dialog_list_layer_item_bg_selector=0x730602d0;
  public static final int vevod_feed_video_item_cover_bottom_shadow=0x730602d1;
  public static final int vevod_feed_video_item_footer_ic_collect=0x730602d2;
  public static final int vevod_feed_video_item_footer_ic_comment=0x730602d3;
  public static final int vevod_feed_video_item_footer_ic_like=0x730602d4;
  public static final int vevod_feed_video_item_header_ic_three_dot_more=0x730602d5;
  public static final int vevod_feed_video_user_volc_avatar=0x730602d6;
  public static final int vevod_ic_enter_episodes=0x730602d7;
  public static final int vevod_ic_video_episodes=0x730602d8;
  public static final int vevod_ic_video_selection_lock=0x730602d9;
  public static final int vevod_ic_video_selection_unlock=0x730602da;
  public static final int vevod_ic_video_selection_vip=0x730602db;
  public static final int vevod_ic_video_short_play=0x730602dc;
  public static final int vevod_lib_plugin_feed_ic_divider_ver=0x730602dd;
  public static final int vevod_lib_plugin_feed_ic_little_wihte_point=0x730602de;
  public static final int vevod_lock_layer_ic_selector=0x730602df;
  public static final int vevod_lock_layer_lock=0x730602e0;
  public static final int vevod_lock_layer_unlock=0x730602e1;
  public static final int vevod_more_dialog_layer_assist_func_ic=0x730602e2;
  public static final int vevod_more_dialog_layer_audio_mode_ic=0x730602e3;
  /**
   * For audio mode the list holds a plain icon, a selector and a selected icon at 0x730602e3,
   * 0x730602e4 and 0x730602e5, because ic_selector sorts before selected_ic. The fullwidth, play
   * background and timer items keep that order. super_res puts its selector last instead
   * (0x730602fe, after the selected icon at 0x730602fd), because its name is super_res_selector.
   */
  public static final int vevod_more_dialog_layer_audio_mode_ic_selector=0x730602e4;
  public static final int vevod_more_dialog_layer_audio_mode_selected_ic=0x730602e5;
  public static final int vevod_more_dialog_layer_collect_ic=0x730602e6;
  public static final int vevod_more_dialog_layer_collect_ic_selecor=0x730602e7;
  public static final int vevod_more_dialog_layer_collect_selected_ic=0x730602e8;
  public static final int vevod_more_dialog_layer_danmaku_setting_ic=0x730602e9;
  /**
   * The download item has four entries instead of three: a disabled icon, the plain icon, its
   * selector and a downloaded icon, 0x730602ea to 0x730602ed. The disabled one comes first only
   * because of text order.
   */
  public static final int vevod_more_dialog_layer_download_disable_ic=0x730602ea;
  public static final int vevod_more_dialog_layer_download_ic=0x730602eb;
  public static final int vevod_more_dialog_layer_download_ic_selector=0x730602ec;
  public static final int vevod_more_dialog_layer_downloaded_ic=0x730602ed;
  public static final int vevod_more_dialog_layer_feedback_ic=0x730602ee;
  public static final int vevod_more_dialog_layer_fullwidth_ic=0x730602ef;
  public static final int vevod_more_dialog_layer_fullwidth_ic_selector=0x730602f0;
  public static final int vevod_more_dialog_layer_fullwidth_selected_ic=0x730602f1;
  public static final int vevod_more_dialog_layer_item_loop_bg_selector=0x730602f2;
  public static final int vevod_more_dialog_layer_loop_ic=0x730602f3;
  public static final int vevod_more_dialog_layer_not_interested_ic=0x730602f4;
  public static final int vevod_more_dialog_layer_play_background_ic=0x730602f5;
  public static final int vevod_more_dialog_layer_play_background_ic_selector=0x730602f6;
  public static final int vevod_more_dialog_layer_play_background_selected_ic=0x730602f7;
  public static final int vevod_more_dialog_layer_playback_speed_ic=0x730602f8;
  public static final int vevod_more_dialog_layer_report_ic=0x730602f9;
  public static final int vevod_more_dialog_layer_reward_ic=0x730602fa;
  public static final int vevod_more_dialog_layer_share_ic=0x730602fb;
  public static final int vevod_more_dialog_layer_super_res_ic=0x730602fc;
  public static final int vevod_more_dialog_layer_super_res_selected_ic=0x730602fd;
  public static final int vevod_more_dialog_layer_super_res_selector=0x730602fe;
  public static final int vevod_more_dialog_layer_timer_ic=0x730602ff;
  public static final int vevod_more_dialog_layer_timer_ic_selector=0x73060300;
  public static final int vevod_more_dialog_layer_timer_selected_ic=0x73060301;
  public static final int vevod_pause_layer_play_ic=0x73060302;
  public static final int vevod_play_collect=0x73060303;
  public static final int vevod_play_colleted=0x73060304;
  public static final int vevod_play_like=0x73060305;
  public static final int vevod_play_liked=0x73060306;
  /**
   * The fullscreen and halfscreen play-pause sets each hold five entries in the same order:
   * selector, next, pause, play, pre. They fill 0x73060307 to 0x7306030b and 0x7306030c to
   * 0x73060310, so matching entries differ by 5 here; fullscreen play is 0x7306030a and halfscreen
   * play is 0x7306030f.
   */
  public static final int vevod_play_pause_layer_fullscreen_ic_selector=0x73060307;
  public static final int vevod_play_pause_layer_fullscreen_next=0x73060308;
  public static final int vevod_play_pause_layer_fullscreen_pause=0x73060309;
  public static final int vevod_play_pause_layer_fullscreen_play=0x7306030a;
  public static final int vevod_play_pause_layer_fullscreen_pre=0x7306030b;
  public static final int vevod_play_pause_layer_halfscreen_ic_selector=0x7306030c;
  public static final int vevod_play_pause_layer_halfscreen_next=0x7306030d;
  public static final int vevod_play_pause_layer_halfscreen_pause=0x7306030e;
  public static final int vevod_play_pause_layer_halfscreen_play=0x7306030f;
  public static final int vevod_play_pause_layer_halfscreen_pre=0x73060310;
  public static final int vevod_shape_set_next_video=0x73060311;
  public static final int vevod_time_progress_bar_layer_danmaku_off=0x73060312;
  public static final int vevod_time_progress_bar_layer_danmaku_on=0x73060313;
  public static final int vevod_time_progress_bar_layer_fullscreen=0x73060314;
  /**
   * Several fullscreen interact icons have _num or _active variants. like has four entries, like,
   * like_active, like_active_num and like_num, at 0x73060319 to 0x7306031c, so active_num comes
   * before the plain num entry.
   */
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_comment=0x73060315;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_comment_forbid=0x73060316;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_comment_num=0x73060317;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_episode=0x73060318;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_like=0x73060319;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_like_active=0x7306031a;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_like_active_num=0x7306031b;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_like_num=0x7306031c;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_quality=0x7306031d;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_speed=0x7306031e;
  public static final int vevod_time_progress_bar_layer_fullscreen_interact_subtitle_closed=0x7306031f;
  public static final int vevod_time_progress_bar_layer_fullscreen_shadow_shape=0x73060320;
  public static final int vevod_time_progress_bar_layer_halfscreen_shadow_shape=0x73060321;
  public static final int vevod_tips_layer_bg_shape=0x73060322;
  public static final int vevod_title_bar_layer_action_back=0x73060323;
  public static final int vevod_title_bar_layer_action_more=0x73060324;
  public static final int vevod_title_bar_layer_action_search=0x73060325;
  public static final int vevod_title_bar_layer_action_tv_cast=0x73060326;
  public static final int vevod_title_bar_layer_shadow_shape=0x73060327;
  public static final int vevod_volume_layer_volume_ic=0x73060328;
  /**
   * The view_ icons for clear, delete, refresh, return and search run consecutively from
   * 0x7306032a to 0x7306032e, followed by the left and right search history masks.
   */
  public static final int view_ic_clear=0x7306032a;
  public static final int view_ic_delete=0x7306032b;
  public static final int view_ic_refresh=0x7306032c;
  public static final int view_ic_return=0x7306032d;
  public static final int view_ic_search=0x7306032e;
  public static final int view_mask_search_history_left=0x7306032f;
  public static final int view_mask_search_history_right=0x73060330;
  public static final int view_shape_line=0x73060331;
  public static final int view_shape_search=0x73060332;
  public static final int window_close=0x73060340;
  public static final int zyvod_shape_bottom_shadow=0x73060343;
  public static final int zyvod_shape_menu_activity=0x73060344;
  public static final int zyvod_shape_top_shadow=0x73060345;
  /**
   * Unlike the top-level collect and colleted, the short video item state pairs here are adjacent:
   * collect 0x73060347 with colleted 0x73060348, and like 0x73060349 with liked 0x7306034a. They
   * are still distinct constants to be chosen by name.
   */
  public static final int zyvod_short_video_item_ic_arrow_up=0x73060346;
  public static final int zyvod_short_video_item_ic_collect=0x73060347;
  public static final int zyvod_short_video_item_ic_colleted=0x73060348;
  public static final int zyvod_short_video_item_ic_like=0x73060349;
  public static final int zyvod_short_video_item_ic_liked=0x7306034a;
  public static final int zyvod_short_video_item_ic_menu=0x7306034b;
  public static final int zyvod_speed_up=0x7306034c;

  /**
   * Private and the only constructor, so no instance can be made; the fields are read through the
   * class name.
   */
  private R$drawable() {
  }
}

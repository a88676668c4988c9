/*
 * Lists integer resource IDs for drawables, one static final int per name, in a class that offers
 * only static reads. Every field has a constant initializer, so the compiler copies each number
 * into any class that reads it. A changed value reaches those readers only after they are
 * recompiled too.
 */
package com.torbedor.eva.resource;

public final class R$drawable {
    public static final int vest_anim_def_loading = 1929773706;
    public static final int vest_bg_rank_item_label_collect = 1929773707;
    public static final int vest_bg_rank_item_label_hot = 1929773708;
    public static final int vest_bg_rank_item_label_new = 1929773709;
    public static final int vest_bg_rank_item_label_soar = 1929773710;
    public static final int vest_bg_shadow = 1929773711;
    public static final int vest_bg_short_video_card_go_watch = 1929773712;
    public static final int vest_bg_short_video_card_tag = 1929773713;
    public static final int vest_bg_short_video_retain_card_dialog = 1929773714;
    public static final int vest_bg_short_video_retain_card_dialog_top = 1929773715;
    public static final int vest_bg_short_video_retain_card_title = 1929773716;
    public static final int vest_feed_bg_content_store = 1929773719;
    public static final int vest_feed_ic_rank_item_label_collect = 1929773723;
    public static final int vest_feed_ic_rank_item_label_hot = 1929773724;
    public static final int vest_feed_ic_rank_item_label_new = 1929773725;
    public static final int vest_feed_ic_rank_item_label_soar = 1929773726;
    /**
     * The expanded and unexpanded variants are separate IDs, so code that swaps between them must
     * reference both constants.
     */
    public static final int vest_ic_checkout_pay_toggle_expanded = 1929773727;
    public static final int vest_ic_checkout_pay_toggle_unexpanded = 1929773728;
    public static final int vest_ic_close_line_dark_20dp = 1929773729;
    public static final int vest_ic_close_short_video_retain_card = 1929773730;
    public static final int vest_ic_ctr_back_black = 1929773731;
    public static final int vest_ic_ctr_back_white = 1929773732;
    public static final int vest_ic_ctr_close = 1929773733;
    public static final int vest_ic_ctr_close_line = 1929773734;
    public static final int vest_ic_ctr_dialog_close = 1929773735;
    public static final int vest_ic_ctr_item_arrow_right = 1929773736;
    public static final int vest_ic_def_empty = 1929773737;
    public static final int vest_ic_def_error = 1929773738;
    public static final int vest_ic_def_error_dark = 1929773739;
    public static final int vest_ic_def_loading = 1929773740;
    public static final int vest_ic_play_play = 1929773741;
    public static final int vest_ic_player_full_screen = 1929773742;
    public static final int vest_ic_player_full_screen_cancel = 1929773743;
    public static final int vest_ic_player_full_screen_menu_up_arrow = 1929773744;
    /**
     * These four names sort alphabetically as one, other, three, two. Field order here is
     * therefore not one-two-three order, so select by name, not by position.
     */
    public static final int vest_ic_ranking_card_index_one = 1929773746;
    public static final int vest_ic_ranking_card_index_other = 1929773747;
    public static final int vest_ic_ranking_card_index_three = 1929773748;
    public static final int vest_ic_ranking_card_index_two = 1929773749;
    public static final int vest_shape_bg_bottom_dialog = 1929773766;
    public static final int vest_shape_bg_btn_large_negative = 1929773767;
    public static final int vest_shape_bg_btn_large_positive = 1929773768;
    public static final int vest_shape_bg_btn_large_positive_p10 = 1929773769;
    public static final int vest_shape_bg_btn_vip = 1929773770;
    public static final int vest_shape_cover_place_holder = 1929773771;
    public static final int vest_short_video_card_item_bottom_info_bg = 1929773772;

    /**
     * Private and empty, so no instance can be made. Together with final, this leaves the class as
     * nothing more than a holder for the constants above.
     */
    private R$drawable() {
    }
}

/*
 * Holds integer resource IDs for colors as static final int fields in a class with no logic and no
 * instances. Twenty-five of the fields take their value in the initializer, and four take it in
 * the static block below.
 */
package com.torbedor.eva.resource;

public final class R$color {
    public static final int vest_color_accent = 1929642169;
    public static final int vest_color_accent_p10 = 1929642173;
    public static final int vest_color_background_card_gray = 1929642174;
    /**
     * This field has no initializer, so it is not a compile-time constant. Readers load it from
     * this class at runtime instead of having the number inlined, and it cannot be used as a
     * switch case label.
     */
    public static final int vest_color_background_card_white;
    public static final int vest_color_background_gray = 1929642176;
    public static final int vest_color_background_mask = 1929642177;
    public static final int vest_color_background_toast = 1929642178;
    public static final int vest_color_cover_place_holder = 1929642179;
    public static final int vest_color_cover_place_holder_dark = 1929642180;
    public static final int vest_color_cover_stroke = 1929642181;
    public static final int vest_color_cover_stroke_dark = 1929642182;
    public static final int vest_color_div = 1929642183;
    public static final int vest_color_div_p10;
    public static final int vest_color_div_p5 = 1929642185;
    public static final int vest_color_link;
    public static final int vest_color_rank_item_label_collect = 1929642187;
    public static final int vest_color_rank_item_label_hot = 1929642188;
    public static final int vest_color_rank_item_label_new = 1929642189;
    public static final int vest_color_rank_item_label_soar = 1929642190;
    public static final int vest_color_success = 1929642191;
    public static final int vest_color_text_black_level_1;
    public static final int vest_color_text_black_level_2 = 1929642193;
    public static final int vest_color_text_black_level_3 = 1929642194;
    public static final int vest_color_text_black_level_4 = 1929642195;
    public static final int vest_color_text_white_level_1 = 1929642196;
    public static final int vest_color_text_white_level_2 = 1929642197;
    public static final int vest_color_text_white_level_3 = 1929642198;
    public static final int vest_color_text_white_level_4 = 1929642199;
    public static final int vest_color_warn = 1929642200;

    static {
        // Runs once when the class is initialized. Each blank final above must be assigned exactly
        // once here, or the class does not compile.
        vest_color_background_card_white = 1929642175;
        vest_color_div_p10 = 1929642184;
        vest_color_link = 1929642186;
        vest_color_text_black_level_1 = 1929642192;
    }

    /**
     * The private constructor means no instance can be made, so all access is through the static
     * fields.
     */
    private R$color() {
    }
}

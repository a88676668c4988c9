/*
 * Holds integer IDs for style and theme resources as compile-time constants, for passing to
 * Android calls that take a style resource ID, such as a dialog theme or a view style.
 */
package com.torbedor.shortplay.search.impl;

public final class R$style {
    /**
     * Each ID has 0x730b in its high bits, the same package byte as the string IDs with a
     * different type byte, and entries are not contiguous, as 0x0001 here is followed by 0x0003.
     */
    public static final int AppDialogTheme = 0x730b0001;
    public static final int Base_CardView = 0x730b0003;
    public static final int BottomDialogAnimation = 0x730b0004;
    public static final int CardView = 0x730b0006;
    public static final int CardView_Dark = 0x730b0007;
    public static final int CardView_Light = 0x730b0008;
    public static final int UI = 0x730b000f;
    public static final int UI_Btn = 0x730b0010;
    public static final int UI_Btn_Large = 0x730b0011;
    public static final int UI_Btn_Large_Negative = 0x730b0012;
    public static final int UI_Btn_Large_Positive = 0x730b0013;
    public static final int UI_Btn_Middle = 0x730b0014;
    public static final int UI_Btn_Middle_Negative = 0x730b0015;
    public static final int UI_Btn_Middle_Positive = 0x730b0016;
    public static final int UI_Btn_Small = 0x730b0017;
    public static final int UI_Btn_Small_Negative = 0x730b0018;
    public static final int UI_Btn_Small_Positive = 0x730b0019;
    public static final int UI_Btn_Small_Positive_P10 = 0x730b001a;
    public static final int UI_ProgressBar = 0x730b001b;
    public static final int style_ios = 0x730b0023;
    public static final int vevod_pip_animation = 0x730b0024;

    private R$style() {
    }
}

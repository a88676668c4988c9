/*
 * Thirteen style resource IDs as compile-time constants. Each value is inlined into every class
 * that reads it, so those classes must be recompiled when a value here changes. The private
 * constructor keeps the class from being instantiated.
 */
package com.torbedor.eva.resource;

public final class R$style {
    public static final int UI = 1930100751;
    public static final int UI_Btn = 1930100752;
    public static final int UI_Btn_Large = 1930100753;
    public static final int UI_Btn_Large_Negative = 1930100754;
    public static final int UI_Btn_Large_Positive = 1930100755;
    public static final int UI_Btn_Middle = 1930100756;
    public static final int UI_Btn_Middle_Negative = 1930100757;
    public static final int UI_Btn_Middle_Positive = 1930100758;
    public static final int UI_Btn_Small = 1930100759;
    public static final int UI_Btn_Small_Negative = 1930100760;
    public static final int UI_Btn_Small_Positive = 1930100761;
    public static final int UI_Btn_Small_Positive_P10 = 1930100762;
    public static final int UI_ProgressBar = 1930100763;

    private R$style() {
    }
}

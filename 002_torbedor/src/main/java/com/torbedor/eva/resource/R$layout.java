/*
 * Layout resource IDs. Three are blank finals assigned in the static block and so are not
 * compile-time constants; the two dark variants are constants.
 */
package com.torbedor.eva.resource;

public final class R$layout {
    public static final int vest_layout_def_empty;
    public static final int vest_layout_def_error;
    public static final int vest_layout_def_error_dark = 1929904325;
    public static final int vest_layout_def_loading;
    public static final int vest_layout_def_loading_dark = 1929904327;

    static {
        vest_layout_def_empty = 1929904323;
        vest_layout_def_error = 1929904324;
        vest_layout_def_loading = 1929904326;
    }

    private R$layout() {
    }
}

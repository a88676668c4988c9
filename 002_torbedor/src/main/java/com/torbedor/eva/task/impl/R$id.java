/*
 * Lists sixteen view IDs as compile-time int constants in a class with no instances and no logic.
 * Each value is copied into any class that reads it, so changing one here means recompiling those
 * readers.
 */
package com.torbedor.eva.task.impl;

public final class R$id {
    public static final int content = 1929838718;
    public static final int content_view = 1929838723;
    public static final int icon = 1929838839;
    public static final int image = 1929838880;
    public static final int italic = 1929838889;
    public static final int line1 = 1929838999;
    public static final int none = 1929839139;
    public static final int normal = 1929839140;
    public static final int right_icon = 1929839200;
    public static final int search_bar = 1929839234;
    public static final int search_button = 1929839236;
    public static final int text = 1929839382;
    public static final int text2 = 1929839384;
    public static final int time = 1929839394;
    public static final int title = 1929839397;
    public static final int wrap_content = 1929839673;

    private R$id() {
    }
}

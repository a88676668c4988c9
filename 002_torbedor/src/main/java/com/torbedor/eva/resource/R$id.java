/*
 * Three view IDs held as static finals assigned in the static block, so they are read at runtime
 * rather than inlined.
 */
package com.torbedor.eva.resource;

public final class R$id {
    public static final int id_def_icon;
    public static final int id_def_retry;
    public static final int id_def_tip;

    static {
        id_def_icon = 1929838842;
        id_def_retry = 1929838843;
        id_def_tip = 1929838844;
    }

    private R$id() {
    }
}

/*
 * Four string resource IDs, held as compile-time constants in a class that has no instances.
 */
package com.torbedor.eva.resource;

public final class R$string {
    public static final int vest_str_def_empty = 1930035486;
    public static final int vest_str_def_error = 1930035487;
    public static final int vest_str_def_loading = 1930035488;
    public static final int vest_str_def_retry = 1930035489;

    private R$string() {
    }
}

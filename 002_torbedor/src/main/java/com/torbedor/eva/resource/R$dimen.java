/*
 * Two dimension resource IDs, held as compile-time constants in a class that cannot be
 * instantiated.
 */
package com.torbedor.eva.resource;

public final class R$dimen {
    public static final int vest_dimen_def_retry_width = 1929707580;
    public static final int vest_dimen_width_cover_stroke = 1929707581;

    private R$dimen() {
    }
}

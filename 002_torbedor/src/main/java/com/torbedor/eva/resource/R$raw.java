/*
 * Three raw resource IDs, held as compile-time constants in a class that cannot be instantiated.
 */
package com.torbedor.eva.resource;

public final class R$raw {
    public static final int lottie_like = 1929969669;
    public static final int try_listen = 1929969675;
    public static final int vest_lottie_checkout_tier_red_envelope_rain = 1929969676;

    private R$raw() {
    }
}

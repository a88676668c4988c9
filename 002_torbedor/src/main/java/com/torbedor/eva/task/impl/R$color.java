/*
 * Two color resource IDs, held as compile-time constants in a class that cannot be instantiated.
 */
package com.torbedor.eva.task.impl;

public final class R$color {
    public static final int ripple_material_dark = 1929642156;
    public static final int ripple_material_light = 1929642157;

    private R$color() {
    }
}

/*
 * One string resource ID as a compile-time constant; the class cannot be instantiated.
 */
package com.torbedor.eva.task.impl;

public final class R$string {
    public static final int app_name = 1930035214;

    private R$string() {
    }
}

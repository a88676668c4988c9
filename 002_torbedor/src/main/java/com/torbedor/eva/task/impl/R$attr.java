/*
 * Holds one attribute resource ID as a compile-time constant; the class has no instances.
 */
package com.torbedor.eva.task.impl;

public final class R$attr {
    public static final int lineHeight = 1929576736;

    private R$attr() {
    }
}

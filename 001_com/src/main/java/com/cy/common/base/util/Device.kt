/*
 * Reads the display density from the given context's resources.
 */
package com.cy.common.base.util

import android.content.Context

object Device {
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density
}

/*
 * Rounds dp times the system density to the nearest pixel: 10 dp at density 2.75 gives 28.
 */
package com.cy.common.base.view

import android.content.res.Resources

object ViewConst {
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

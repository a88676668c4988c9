package com.torbedor.incentive.redpackage.floatView

import android.app.Activity
import android.view.View

/** The red-packet float view that sits over pages; tagged [TAG] in the activity's window. */
object FloatManagerProxy {
    const val TAG = "red_package_float_view"

    /** Whether [activity] shows a float view tagged [tag]. */
    fun isShowing(activity: Activity, tag: String): Boolean =
        activity.window?.decorView?.findViewWithTag<View>(tag)?.visibility == View.VISIBLE

    /** Hides the float view of [activity], if it shows one. */
    fun forceHide(activity: Activity) {
        activity.window?.decorView?.findViewWithTag<View>(TAG)?.visibility = View.GONE
    }

    /** Shows the float view of [activity] again, if it has one. */
    fun show(activity: Activity) {
        activity.window?.decorView?.findViewWithTag<View>(TAG)?.visibility = View.VISIBLE
    }
}

package com.torbedor.utils.extension

import android.content.res.Resources
import android.view.View

/** This many dp in pixels. */
fun Int.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density

/** This many dp in pixels. */
fun Int.getDp(): Float = dpToPx()

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** This many dp in pixels. */
val Int.dp: Float
    @JvmName("dpOf") get() = dpToPx()

/** Whether the view is shown (VISIBLE). */
fun View.isVisible(): Boolean = visibility == View.VISIBLE

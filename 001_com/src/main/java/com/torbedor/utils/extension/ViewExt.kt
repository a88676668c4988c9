package com.torbedor.utils.extension

import android.content.res.Resources
import android.view.View

/** This many dp in pixels. */
fun Int.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density

/** This many dp in pixels. */
fun Int.getDp(): Float = dpToPx()

/** [n] dp in pixels. */
fun getDp(n: Number): Float = n.toFloat() * Resources.getSystem().displayMetrics.density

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

/** [dp] dp in pixels (call form). */
@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Float = dp.dpToPx()

/** [dp] dp in pixels (call form of [Int.getDp]). */
@JvmName("getDpOf")
fun getDp(dp: Int): Float = dp.dpToPx()
fun View.invisible() {
    visibility = View.INVISIBLE
}

/** This many dp in pixels. */
val Float.dp: Float
    @JvmName("floatDp") get() = this * Resources.getSystem().displayMetrics.density

fun Float.getDp(): Float = dp

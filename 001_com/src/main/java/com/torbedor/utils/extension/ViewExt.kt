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

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** This many dp in pixels. */
val Float.dp: Float
    @JvmName("floatDp") get() = this * Resources.getSystem().displayMetrics.density

fun Float.getDp(): Float = dp

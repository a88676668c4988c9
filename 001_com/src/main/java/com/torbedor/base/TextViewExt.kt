package com.torbedor.base

import android.graphics.Paint
import android.widget.TextView

/** Draws the text a little bolder than normal, lighter than bold. */
fun TextView.setMiddleBold() {
    paint.style = Paint.Style.FILL_AND_STROKE
    paint.strokeWidth = 0.8f
    invalidate()
}

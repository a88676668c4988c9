/*
 * Clips the image through the view outline rather than in onDraw, and draws the optional stroke
 * over the image after normal drawing. Both the clip and the stroke use the same radius field.
 */
package com.torbedor.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** An ImageView clipped to rounded corners of [setRound] pixels, with an optional edge stroke. */
open class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var radius = 0
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    fun setStrokeWidth(px: Int) {
        strokePaint.strokeWidth = px.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = strokePaint.strokeWidth
        // A stroke width of zero or less, which is the default, means no stroke is drawn.
        if (w <= 0f) return
        val half = w / 2
        // The rect is inset by half the stroke width so the whole stroke stays inside the view.
        // For example, width 4 on a 100x60 view spans 2..98 by 2..58.
        canvas.drawRoundRect(half, half, width - half, height - half, radius.toFloat(), radius.toFloat(), strokePaint)
    }

    fun setRound(px: Int) {
        radius = px
        // The provider reads radius and the view size each time the outline is computed, so it
        // follows later resizes.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
            }
        }
        // Clipping is off for a zero or negative radius, which leaves square corners.
        clipToOutline = px > 0
        invalidateOutline()
    }
}

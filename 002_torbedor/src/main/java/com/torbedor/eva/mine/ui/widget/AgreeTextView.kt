/*
 * Shows a fixed consent sentence in which the two bracketed agreement titles are tappable spans,
 * styled in a darker text color with no underline or highlight. The constructor sets the base
 * color, size and gravity, then builds the spannable text on the view itself. Each span's click
 * passes its own AgreementType to agreementClick.
 */
package com.torbedor.eva.mine.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.torbedor.base.bean.quickClickIntercept
import com.torbedor.eva.mine.constant.AgreementType
import com.torbedor.eva.mine.impl.R

class AgreeTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        setTextColor(context.getColor(R.color.vest_color_text_black_level_3))
        textSize = 12f
        gravity = Gravity.TOP or Gravity.LEFT
        setText(this)
    }

    private fun agreementClick(type: AgreementType) {
        quickClickIntercept {
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun setText(tv: TextView) {
        val ssb =
            SpannableStringBuilder("我已阅读并同意《用户协议》和《隐私政策》")
        // Of the 20 characters, this span covers indices 7 up to 13, exclusive, which is exactly
        // 《用户协议》 with both brackets.
        ssb.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                agreementClick(AgreementType.USER_AGREEMENT)
            }

            // Calls super first so the base link styling applies, then overrides its color, drops
            // the underline and clears the background tint.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.vest_color_text_black_level_2)
                ds.isUnderlineText = false
                ds.bgColor = Color.TRANSPARENT
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Indices 14 to 20 run from the second opening bracket through the last character, so any
        // edit to the sentence must shift both ranges.
        ssb.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                agreementClick(AgreementType.PRIVACY_AGREEMENT)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.vest_color_text_black_level_2)
                ds.isUnderlineText = false
                ds.bgColor = Color.TRANSPARENT
            }
        }, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.setText(ssb, TextView.BufferType.SPANNABLE)
        // A movement method is what delivers touches to ClickableSpan.onClick; without one the
        // spans would draw but not respond.
        tv.movementMethod = NoBackgroundLinkMovementMethod()
        tv.linksClickable = true
    }
}

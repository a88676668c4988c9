/*
 * Builds a pay button and an ad button. Each dismisses the dialog and then calls its listener
 * method, while cancelling by back or outside touch calls onCancel. The pay button's text and the
 * amount it passes come from setPayBtnText. Until that is called, the button is blank and a click
 * passes null.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.torbedor.shortplay.feed.api.bean.AmountModeBean

/** The KOC offer over the player: buy the VIP offer, or watch an ad for VIP time, or close. */
class KocDialog(context: Context, private val listener: Listener) : Dialog(context) {
    interface Listener {
        fun onPayClick(amount: AmountModeBean?)
        fun onAdClick()
        fun onCancel()
    }

    private var amount: AmountModeBean? = null
    /**
     * Kept as a field, unlike the ad button, because setPayBtnText changes its text after
     * construction. It is declared above init, so it exists when init adds it.
     */
    private val payButton = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setPadding(48, 24, 48, 24)
        setOnClickListener {
            dismiss()
            // The amount is read at click time, so the latest setPayBtnText value is the one
            // reported.
            listener.onPayClick(amount)
        }
    }

    init {
        val adButton = TextView(context).apply {
            text = "看广告免费领会员"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setPadding(48, 24, 48, 24)
            setOnClickListener {
                dismiss()
                listener.onAdClick()
            }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#E6161616"))
            addView(payButton)
            addView(adButton)
        })
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // dismiss() from a button does not fire the cancel listener, so each way of closing yields
        // exactly one listener call.
        setOnCancelListener { listener.onCancel() }
    }

    /** The pay button tells [amount]'s button text (or its price). */
    fun setPayBtnText(amount: AmountModeBean?) {
        this.amount = amount
        // For example, no btn_text with price 19.9 gives "¥19.9 开通会员", and with neither set the
        // text is "开通会员".
        payButton.text = amount?.btn_text ?: amount?.price?.let { "¥$it 开通会员" } ?: "开通会员"
    }
}

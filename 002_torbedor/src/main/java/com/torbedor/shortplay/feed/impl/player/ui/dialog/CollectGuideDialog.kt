/*
 * Builds the dialog in code: a prompt and two buttons on a dark translucent panel. Each button
 * dismisses the dialog and then calls the listener. The listener is set after construction and may
 * be null, in which case a click only dismisses. Back or an outside touch cancels the dialog
 * without calling either listener method.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** On leaving an uncollected play: asks whether to collect it before going. */
class CollectGuideDialog(activity: Activity) : Dialog(activity) {
    interface ButtonClickListener {
        fun onCancelClick()
        fun onSureClick()
    }

    private var listener: ButtonClickListener? = null

    init {
        fun button(text: String, onClick: () -> Unit) = TextView(activity).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setPadding(48, 24, 48, 24)
            setOnClickListener {
                // Dismissing before the callback means a callback that finishes the activity finds
                // no dialog still showing.
                dismiss()
                onClick()
            }
        }
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#E6161616"))
            addView(TextView(activity).apply {
                text = "喜欢这部剧吗？收藏后可在追剧中找到"
                setTextColor(Color.WHITE)
                setPadding(48, 48, 48, 24)
            })
            addView(button("收藏并退出") { listener?.onSureClick() })
            addView(button("直接退出") { listener?.onCancelClick() })
        })
        // A transparent window background hides the default dialog frame, so only the panel's own
        // color shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Can be called after construction; the buttons read the listener at click time, so the latest
     * one set wins.
     */
    fun setOnButtonClickListener(listener: ButtonClickListener?) {
        this.listener = listener
    }
}

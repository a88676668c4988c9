/*
 * Keeps at most one spinner dialog per instance: show builds a new Dialog only when none is
 * showing, and dismiss closes it and drops the reference.
 */
package com.torbedor.base.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/** A full-screen loading spinner over [show]'s activity, which blocks touches until [dismiss]. */
class ProgressDialog {
    private var dialog: Dialog? = null

    fun show(activity: Activity?) {
        // Returns without showing anything when there is no usable activity.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        if (dialog?.isShowing == true) return
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun dismiss() {
        // runCatching swallows any exception from dismissing. The field is cleared either way, so
        // the next show builds a fresh dialog.
        runCatching { dialog?.takeIf { it.isShowing }?.dismiss() }
        dialog = null
    }

    fun isShowing(): Boolean = dialog?.isShowing == true
}

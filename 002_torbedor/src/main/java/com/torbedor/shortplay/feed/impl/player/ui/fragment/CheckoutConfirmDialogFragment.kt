/*
 * A confirmation dialog shown before payment. The caller sets the message and the confirm action,
 * then shows the dialog. The positive button runs that action, and the negative one only closes
 * the dialog. Spans in the message respond to taps only because onStart gives the message view a
 * link movement method once the dialog exists.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Asks a buyer who has not ticked the membership agreement to agree before paying. */
class CheckoutConfirmDialogFragment : DialogFragment() {
    private var message: CharSequence = "请阅读并同意会员服务协议"
    /**
     * Null until setOnConfirmClick is called; a tap on the positive button then does nothing
     * beyond closing.
     */
    private var onConfirm: (() -> Unit)? = null

    fun setConfirmMessage(message: CharSequence) {
        this.message = message
    }

    fun setOnConfirmClick(onConfirm: () -> Unit) {
        this.onConfirm = onConfirm
    }

    /**
     * Reads the message once, when the dialog is created, so setConfirmMessage only takes effect
     * if it is called before the dialog is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("服务协议")
            .setMessage(message)
            .setPositiveButton("同意并支付") { _, _ -> onConfirm?.invoke() }
            .setNegativeButton("取消", null)
            .create()

    /**
     * The message TextView exists only after the dialog is shown, which is why it is looked up
     * here and not in onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        // The agreement names are links.
        dialog?.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }
}

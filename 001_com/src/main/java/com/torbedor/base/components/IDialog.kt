/*
 * Describes a dialog handle and builds one. The Builder gathers window and content settings
 * through chained setters. build() reads them once to make a platform Dialog that hosts the
 * content in a FrameLayout, then wraps that Dialog in an anonymous IDialog whose members forward
 * to it. Setters called after build() therefore do not change a dialog that was already built.
 */
package com.torbedor.base.components

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

/** A dialog built around one content view. */
interface IDialog {
    fun show()

    fun dismiss()

    val isShowing: Boolean

    val window: Window?

    class Builder(private val activity: Activity?) {
        private var canceledOnTouchOutside = true
        private var cancelable = true
        private var dimAmount = 0.5f
        private var width = WindowManager.LayoutParams.WRAP_CONTENT
        private var height = WindowManager.LayoutParams.WRAP_CONTENT
        private var gravity = Gravity.CENTER
        private var contentView: View? = null
        private var contentParams: FrameLayout.LayoutParams? = null
        private var listener: OnDialogListener? = null
        private var paramsListener: OnContentParamsListener? = null

        fun setCanceledOnTouchOutside(value: Boolean) = apply { canceledOnTouchOutside = value }
        fun setCancelable(value: Boolean) = apply { cancelable = value }
        fun setDimAmount(value: Float) = apply { dimAmount = value }
        fun setWindowWidth(value: Int) = apply { width = value }
        fun setWindowHeight(value: Int) = apply { height = value }
        fun setWindowGravity(value: Int) = apply { gravity = value }
        fun setContentView(view: View) = apply { contentView = view }
        fun setContentParams(params: FrameLayout.LayoutParams) = apply { contentParams = params }
        fun setContentParams(listener: OnContentParamsListener) = apply { paramsListener = listener }
        fun setOnDialogListener(listener: OnDialogListener) = apply { this.listener = listener }

        fun build(): IDialog {
            // A null activity passed to newDialog is accepted by the Builder, and only fails here,
            // with IllegalStateException.
            val act = activity ?: throw IllegalStateException("no activity to show the dialog in")
            val dialog = Dialog(act)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val frame = FrameLayout(act)
            contentView?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                // Without explicit params, the content fills the frame's width, wraps its height
                // and is centered.
                frame.addView(view, contentParams ?: FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
            dialog.setContentView(frame)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            dialog.window?.let { w ->
                w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                w.setLayout(width, height)
                w.setGravity(gravity)
                w.setDimAmount(dimAmount)
                // Only the alpha of the listener's attributes is copied, and it is read once, here
                // at build time.
                paramsListener?.let { w.attributes = w.attributes.apply { alpha = it.contentParams.alpha } }
            }
            val l = listener
            val result = object : IDialog {
                // onShow runs before the dialog becomes visible and onAfterShow runs after show()
                // returns; both receive this wrapper.
                override fun show() {
                    l?.onShow(this)
                    dialog.show()
                    l?.onAfterShow(this)
                }

                override fun dismiss() = dialog.dismiss()
                override val isShowing: Boolean get() = dialog.isShowing
                override val window: Window? get() = dialog.window
            }
            // On each dismissal, both onDismiss overloads fire: first with the wrapper, then with
            // the platform Dialog. No dismiss listener is installed when none was set.
            if (l != null) {
                dialog.setOnDismissListener {
                    l.onDismiss(result)
                    l.onDismiss(it)
                }
            }
            return result
        }
    }

    companion object {
        @JvmStatic
        fun newDialog(activity: Activity?): Builder = Builder(activity)
    }
}

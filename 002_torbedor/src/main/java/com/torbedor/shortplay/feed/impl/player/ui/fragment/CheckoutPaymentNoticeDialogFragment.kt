/*
 * Shows a bottom-sheet notice that cannot be cancelled, whose confirm button runs the caller's
 * onConfirmClick and then closes the dialog. The message is read from content as a JSON array
 * whose entries are joined with newlines. A null, empty or unparsable content falls back to a
 * plugin string resource. Views are inflated with the RePlugin plugin context, and the binding
 * exists only between onCreateView and onDestroyView.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.account.api.account
import com.torbedor.base.EvaDialogFragment
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.router.api.Router
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.databinding.LayoutDialogCheckoutPaymentNoticeBinding
import org.json.JSONArray

class CheckoutPaymentNoticeDialogFragment(val content: String? = null) : EvaDialogFragment() {

    private var _binding: LayoutDialogCheckoutPaymentNoticeBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window, because _binding is null
     * there.
     */
    private val binding get() = _binding!!

    var onConfirmClick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The plugin's context is used so the plugin's own layout resources are resolved.
        _binding = LayoutDialogCheckoutPaymentNoticeBinding.inflate(
            LayoutInflater.from(RePlugin.getPluginContext()),
            container,
            false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view hierarchy.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(0)) // 透明背景
            setWindowAnimations(R.style.CheckoutBottomDialogAnimation)
        }
        // Back press and outside taps do not close it, so the user has to tap the confirm button.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback runs before dismiss, while the fragment is still attached.
        binding.b.setOnClickListener {
            onConfirmClick?.invoke()
            dismiss()
        }

        var message = ""
        if (content == null || content.isEmpty()) {
            message = RePlugin.getPluginContext()
                .getString(R.string.tx_dialog_checkout_payment_notice_message)
        } else {
            try {
                // For example, ["a", 5] becomes "a\n5": each entry goes through toString, and the
                // newline is skipped after the last one.
                val array = JSONArray(content)
                (0 until array.length()).forEach { i ->
                    val content = array.get(i).toString()
                    message += content
                    if (i < array.length() - 1) {
                        message += "\n"
                    }
                }
            } catch (e: Exception) {
                // Any exception replaces the whole message with the default text.
                message = RePlugin.getPluginContext()
                    .getString(R.string.tx_dialog_checkout_payment_notice_message)
            }
        }
        val userName = account().name
        // Every occurrence of the placeholder is replaced, including in the default resource text.
        message = message.replace("{{ username }}", userName)
        binding.c.text = message
        // Lets any link spans in the text respond to taps, and the transparent highlight hides the
        // pressed tint.
        binding.c.movementMethod = LinkMovementMethod.getInstance()
        binding.c.highlightColor = android.graphics.Color.TRANSPARENT
    }

    /**
     * 点击协议
     */
    private fun agreementClick(url: String?) {
        if (url == null)
            return
        // If the route returns nothing usable as IWebProvider, the click does nothing.
        val h5Provider = Router.getInstance().getProvider("/main/web/provider/")
        if (h5Provider !is IWebProvider) return
        h5Provider.startToH5(url)
    }
}

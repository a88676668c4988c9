/*
 * A dialog fragment whose texts and countdown live as LiveData in its view model. onViewCreated
 * wires the close and pay buttons, observes every field, sets up the dialog window, and only then
 * passes the pay bean from the arguments and starts the countdown from remainingSeconds.
 * onDestroyView stops the countdown. Only the pay bean travels in the arguments, so only it
 * survives the fragment being recreated. remainingSeconds and the callbacks are plain fields and
 * come back at their defaults.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.qihoo360.replugin.RePlugin
import com.torbedor.base.EvaDialogFragment
import com.torbedor.shortplay.feed.api.bean.UnsubscribeUserPayBean
import com.torbedor.shortplay.feed.impl.R

/**
 * 退订升级挽留弹窗: shown after the upgrade popup is closed, with the same tier and the time
 * left of the first popup's countdown.
 */
class UnsubscribeUserRetentionDialogFragment : EvaDialogFragment() {

    /**
     * Scoped to this fragment, so the view model outlives a view that is destroyed and recreated.
     */
    private val viewModel: UnsubscribeUserRetentionViewModel by viewModels()

    /** The countdown start, in seconds; set before show. */
    var remainingSeconds: Int = 0

    var onPayClick: ((String) -> Unit)? = null
    var onClose: (() -> Unit)? = null
    var onShow: (() -> Unit)? = null
    var onDismiss: (() -> Unit)? = null

    companion object {
        private const val ARG_PAY_BEAN = "pay_bean"

        fun newInstance(bean: UnsubscribeUserPayBean): UnsubscribeUserRetentionDialogFragment {
            return UnsubscribeUserRetentionDialogFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_PAY_BEAN, bean) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout id belongs to this plugin's resources, so the view is inflated through the
        // plugin context's inflater rather than the one passed in.
        return LayoutInflater.from(RePlugin.getPluginContext())
            .inflate(R.layout.dialog_unsubscribe_user_retention, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.tv_unsubscribe_retention_title)
        val gearTip = view.findViewById<TextView>(R.id.tv_unsubscribe_retention_gear_tip)
        val originPrice = view.findViewById<TextView>(R.id.tv_unsubscribe_retention_origin_price)
        val originPriceUnit = view.findViewById<TextView>(R.id.tv_unsubscribe_retention_origin_price_unit)
        val nowPrice = view.findViewById<TextView>(R.id.tv_unsubscribe_retention_now_price)
        val nowPriceUnit = view.findViewById<TextView>(R.id.tv_unsubscribe_retention_now_price_unit)
        val countDownLayout = view.findViewById<View>(R.id.ll_unsubscribe_retention_count_down)
        val countDownMinute = view.findViewById<TextView>(R.id.tv_unsubscribe_retention_count_down_minute)
        val countDownSecond = view.findViewById<TextView>(R.id.tv_unsubscribe_retention_count_down_second)
        val payButton = view.findViewById<TextView>(R.id.tv_unsubscribe_retention_pay_btn)

        view.findViewById<View>(R.id.iv_unsubscribe_retention_close).setOnClickListener {
            // safeDismiss fires onDismiss, so a close runs onDismiss first and onClose second.
            safeDismiss()
            onClose?.invoke()
        }
        // Pay passes the button's current text, as last set by the btnText observer. It does not
        // dismiss the dialog, so closing is left to the caller.
        payButton.setOnClickListener { onPayClick?.invoke(payButton.text.toString()) }

        // The observers are bound to viewLifecycleOwner, so they stop with the view, and a
        // recreated view registers fresh ones without duplicates.
        viewModel.title.observe(viewLifecycleOwner) { title.text = it }
        viewModel.gearTip.observe(viewLifecycleOwner) { gearTip.text = it }
        viewModel.originPrice.observe(viewLifecycleOwner) { originPrice.text = it }
        viewModel.originPriceUnit.observe(viewLifecycleOwner) { originPriceUnit.text = it }
        viewModel.nowPrice.observe(viewLifecycleOwner) { nowPrice.text = it }
        viewModel.nowPriceUnit.observe(viewLifecycleOwner) { nowPriceUnit.text = it }
        viewModel.btnText.observe(viewLifecycleOwner) { payButton.text = it }
        viewModel.countDownMinute.observe(viewLifecycleOwner) { countDownMinute.text = it }
        viewModel.countDownSecond.observe(viewLifecycleOwner) { countDownSecond.text = it }
        viewModel.countDownVisible.observe(viewLifecycleOwner) {
            countDownLayout.visibility = if (it) View.VISIBLE else View.GONE
        }

        dialog?.apply {
            // Back and outside touches do nothing, so only the close button or a caller's
            // dismissal ends the dialog.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // Set here in time because DialogFragment shows its dialog in onStart, after
            // onViewCreated.
            setOnShowListener { onShow?.invoke() }
        }

        // A missing or wrong-typed argument reaches the view model as null.
        viewModel.setUnsubscribeUserPayBean(arguments?.getSerializable(ARG_PAY_BEAN) as? UnsubscribeUserPayBean)
        // Uses remainingSeconds as it stands now, so the caller must set it before the view is
        // created.
        viewModel.startCountDown(remainingSeconds)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view starts a new countdown from remainingSeconds, not from where this one
        // stopped.
        viewModel.stopCountDown()
    }

    /** Dismisses while added, then tells onDismiss. */
    fun safeDismiss() {
        // When the fragment is not added, or is detached, nothing happens and onDismiss is not
        // called.
        if (isAdded && !isDetached) {
            try {
                dismiss()
            } catch (e: Exception) {
                // dismiss() throws once the host's state is saved; the state-loss variant still
                // removes the dialog.
                dismissAllowingStateLoss()
            }
            // Runs after either dismiss path, including the one taken when the close button is
            // tapped.
            onDismiss?.invoke()
        }
    }
}

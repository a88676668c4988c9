/*
 * Shows a bottom-anchored retention offer built from an UnsubscribeUserPayBean passed in the
 * fragment arguments. newInstance stores the bean. onViewCreated then wires clicks, observers and
 * window settings, and finally hands the bean to UnsubscribeUserViewModel, whose LiveData fill the
 * text views and drive a countdown. The host learns about show, pay, close and dismiss through the
 * nullable callback properties. It must set them itself, because they are not saved in the
 * arguments and are null on a re-created fragment.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.EvaDialogFragment
import com.torbedor.shortplay.feed.api.bean.UnsubscribeUserPayBean
import com.torbedor.shortplay.feed.api.provider.feedCfgOrNull
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.databinding.DialogUnsubscribeUserBinding
import org.json.JSONObject

/**
 * 退订挽留弹窗
 */
class UnsubscribeUserDialogFragment : EvaDialogFragment() {

    /** Kept in the arguments, so a dialog the system re-creates shows the same offer. */
    val unsubscribeUserPayBean: UnsubscribeUserPayBean
        get() = requireArguments().getSerializable(ARG_PAY_BEAN) as UnsubscribeUserPayBean

    /**
     * Assigned in onCreateView, so reading binding before then throws.
     */
    private lateinit var _binding: DialogUnsubscribeUserBinding
    private val binding: DialogUnsubscribeUserBinding get() = _binding

    private val viewModel: UnsubscribeUserViewModel by viewModels()

    /**
     * Read from the view model, so the value survives view re-creation.
     */
    val remainingSeconds get() = viewModel.remainingSeconds

    /**
     * 点击支付购买回调
     */
    var onPayClick: ((String) -> Unit)? = null

    /**
     * 点击关闭回调
     */
    var onClose: (() -> Unit)? = null

    /**
     * 弹窗弹出回调
     */
    var onShow: (() -> Unit)? = null

    /**
     * 弹窗消失回调
     */
    var onDismiss: (() -> Unit)? = null

    companion object {
        private const val ARG_PAY_BEAN = "pay_bean"

        fun newInstance(unsubscribeUserPayBean: UnsubscribeUserPayBean): UnsubscribeUserDialogFragment {
            return UnsubscribeUserDialogFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_PAY_BEAN, unsubscribeUserPayBean) }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates through the RePlugin plugin context instead of the supplied inflater, so the
        // layout is resolved against that context.
        val context = RePlugin.getPluginContext()
        _binding = DialogUnsubscribeUserBinding.inflate(LayoutInflater.from(context), container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model outlives the view, so the countdown is stopped here rather than left
        // running with no observers.
        viewModel.stopCountDown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val typeface = Typeface.createFromAsset(RePlugin.getPluginContext().getAssets(), "fonts/zyyjt.ttf");
        binding.tvUnsubscribeUserPrice.typeface = typeface
        binding.tvUnsubscribeUserPriceUnit.typeface = typeface
        setupClickListeners()
        setupObservers()
        setupDialog()
        // Runs after setupObservers, so the observers are registered before the view model
        // publishes values from the bean.
        viewModel.setUnsubscribeUserPayBean(unsubscribeUserPayBean)
    }

    private fun setupClickListeners() {
        binding.ivUnsubscribeUserCloseDelegate.setOnClickListener {
            // safeDismiss also fires onDismiss, so the host receives onDismiss before onClose.
            safeDismiss()
            onClose?.invoke()
        }

        // If the view is absent, no pay listener is set on the button.
        binding.root.findViewById<TextView>(R.id.tv_unsubscribe_user_pay_btn)?.let { btnView ->
            btnView.setOnClickListener { v ->
                val text = (v as? TextView)?.text?.toString().orEmpty()
                onPayClick?.invoke(text)
            }
        }

        // Taps that no child consumes also count as a pay click, with a fixed label. Neither pay
        // path dismisses the dialog.
        binding.root.setOnClickListener {
            onPayClick?.invoke("非按钮区域点击")
        }
    }

    private fun setupDialog() {
        dialog?.apply {
            // Back presses and outside taps are ignored, so the dialog closes only through the
            // close button or the host.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setWindowAnimations(R.style.CheckoutBottomDialogAnimation)
            }
            setOnShowListener {
                onShow?.invoke()
            }
        }
    }

    private fun setupObservers() {
        viewModel.title.observe(viewLifecycleOwner) { binding.tvUnsubscribeUserTitle.text = it }
        viewModel.gearTip.observe(viewLifecycleOwner) { binding.tvUnsubscribeUserRetentionGearTip.text = it }
        viewModel.subTitle.observe(viewLifecycleOwner) { binding.tvUnsubscribeUserSubTitle.text = it }
        viewModel.subDesc.observe(viewLifecycleOwner) { binding.tvUnsubscribeUserSubDesc.text = it }
        viewModel.price.observe(viewLifecycleOwner) { binding.tvUnsubscribeUserPrice.text = it }
        viewModel.btnText.observe(viewLifecycleOwner) { binding.tvUnsubscribeUserPayBtn.text = it }

        // 倒计时观察者
        viewModel.countDownMinute.observe(viewLifecycleOwner) { binding.tvUnsubscribeUserCountDownMinute.text = it }
        viewModel.countDownSecond.observe(viewLifecycleOwner) { binding.tvUnsubscribeUserCountDownSecond.text = it }
        // startCountDown is called again each time true is emitted, including redelivery when the
        // view is re-created.
        viewModel.countDownVisible.observe(viewLifecycleOwner) { visible ->
            binding.llUnsubscribeUserCountDown.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                viewModel.startCountDown()
            }
        }
    }

    /**
     * When the fragment is not added, or is detached, nothing is dismissed and onDismiss is not
     * called.
     */
    fun safeDismiss() {
        if (isAdded && !isDetached) {
            try {
                dismiss()
            } catch (e: Exception) {
                // dismiss can throw once state is saved, so dismissal falls back to allowing state
                // loss.
                dismissAllowingStateLoss()
            }
            onDismiss?.invoke()
        }
    }

    /**
     * 埋点拦截
     */
    fun onTrackEvent(trackable: ITrackable, event: String, params: JSONObject?): Boolean {
        // Fills page and page_type from the current page info only when they are missing, using an
        // empty string without config. Null params are left alone, and the method returns true in
        // every case.
        params?.putIfAbsent("page", feedCfgOrNull()?.currentOnResumePageInfo?.first ?: "")
        params?.putIfAbsent("page_type", feedCfgOrNull()?.currentOnResumePageInfo?.second ?: "")
        return true
    }
}

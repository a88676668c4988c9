/*
 * Shows a pre-payment surprise red envelope dialog whose price, title, images and countdown come
 * from feedModeBean.player_surprise_red_envelope_V2. onCreate inflates the layout, binds the
 * views, applies the font and click handlers, fills in the content, starts the countdown and then
 * tracks the pop event. The close button, the action button and the end of the countdown all
 * follow the same exit path: callback onDimiss, then the scale-out animation that calls dismiss.
 * The single countDownTimer field is shared by these paths, so each click cancels it to stop
 * onFinish from firing afterwards.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.setMiddleBold
import com.torbedor.base.bean.appendVideoInfo
import com.torbedor.shortplay.feed.api.bean.SurpriseRedEnvelopeV2
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.listener.ICheckoutRedEnvelopeListener
import com.torbedor.utils.extension.dpToPx

import org.json.JSONObject

/**
 * 支付前惊喜红包弹窗
 */
class CheckoutRedEnvelopeDialog(
    context: Context,
    private val feedModeBean: FeedModeBean,
    private val callback: ICheckoutRedEnvelopeListener? = null,
    private val mViewTrack: IViewTrack? = null
) : Dialog(context, R.style.RetentionCancelDialog) {

    private var rootView: ViewGroup? = null
    private var actionText: TextView? = null
    private var secondText: TextView? = null
    private var closeImage: ImageView? = null
    private var countDownTimer: CountDownTimer? = null
    private var countDownTimerLayout: ViewGroup? = null
    private var priceText: TextView? = null
    private var titleText: TextView? = null
    private var backgroundContainer: View? = null

    /**
     * Builds the tracking payload from the window name, the video info (added only when videoModel
     * is non-null) and content. The pop event passes no argument and so sends an empty content.
     */
    private fun getTrackJson(content: String = ""): JSONObject {
        return JSONObject().apply {
            putIfAbsent("window_name", "支付前会员营销弹窗1")
            feedModeBean.videoModel?.appendVideoInfo(this)
            putIfAbsent("content", content)
        }
    }

    /**
     * Centres the window at a fixed 300dp width with wrap-content height, and dims what lies
     * behind it to 0.8.
     */
    private fun setLocation() {
        window?.let {
            val attributes = it.attributes
            attributes.gravity = Gravity.CENTER
            attributes.width = 300.dpToPx().toInt()
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = attributes
            it.setDimAmount(0.8f)
        }
    }

    /**
     * Works out the countdown in milliseconds. is_default true gives a fixed 15000. Otherwise
     * red_envelope_countdown_time is read as seconds, so 10 gives 10000. With no config, or a null
     * time, the result is 0.
     */
    private fun setupCountdown() {
        val durationMs = when {
            feedModeBean.player_surprise_red_envelope_V2?.is_default == true -> 15_000L  // 默认15秒
            feedModeBean.player_surprise_red_envelope_V2 != null -> {
                feedModeBean.player_surprise_red_envelope_V2?.let { config ->
                    config.red_envelope_countdown_time?.toLong()?.times(1000) ?: 0L
                } ?: 0L
            }
            else -> 0L
        }

        // Any non-positive duration, including a negative configured time, hides the countdown row
        // instead of starting a timer.
        if (durationMs > 0) {
            startCountDown(durationMs)
        } else {
            countDownTimerLayout?.isVisible = false
        }
    }

    private fun setupDialogContent() {
        feedModeBean.player_surprise_red_envelope_V2?.let { config ->
            // 设置价格信息
            priceText?.text = config.display_price

            // 设置标题内容
            when {
                // A null or empty title falls back to the built-in "幸运红包" text.
                !config.title.isNullOrEmpty() -> {
                    titleText?.text = config.title
                }
                else -> titleText?.text = "幸运红包"
            }

            // 非默认状态时处理图片
            if (!config.is_default) {
                // Only non-default configs load remote images. Default ones keep the drawables
                // defined in the layout.
                setupImages(config)
            }
        }
    }

    private fun setupImages(config: SurpriseRedEnvelopeV2) {
        // 设置背景图
        if (!config.background_image.isNullOrEmpty()) {
            // Loads into a CustomTarget so the image becomes the container's background rather
            // than an ImageView source.
            backgroundContainer?.let { container ->
                Glide.with(context)
                    .load(config.background_image)
                    .placeholder(R.drawable.bg_dialog_red_envelope_img)
                    .error(R.drawable.bg_dialog_red_envelope_img)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            container.background = resource
                        }
                        // Clearing the load leaves the last background in place.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            // Do nothing
                        }
                    })
            }
        }

        // 设置按钮图片
        if (!config.button_image.isNullOrEmpty()) {
            // Same approach as the background: the loaded image replaces the action button's
            // background.
            actionText?.let { button ->
                Glide.with(context)
                    .load(config.button_image)
                    .placeholder(R.drawable.btn_checkout_vip_pay_bg)
                    .error(R.drawable.btn_checkout_vip_pay_bg)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            button.background = resource
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {
                            // Do nothing
                        }
                    })
            }
        }
    }

    /**
     * Cancels any earlier timer before replacing the field, so at most one countdown drives
     * secondText and onFinish.
     */
    private fun startCountDown(countDownTime: Long) {
        countDownTimerLayout?.isVisible = true

        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(countDownTime, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // 剩余秒数
                secondText?.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                callback?.onDimiss()
                dismissWithScaleAnim()
            }
        }.also { it.start() }
    }

    /**
     * setContentView must run before the findViewById calls. setupDialogContent and setupCountdown
     * write into the bound views, so they run after them, and pop_window is tracked last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_red_envelope, null))

        // With back and outside taps disabled, the only exits in this class are the close button,
        // the action button and the countdown end.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setLocation()

        rootView = findViewById(R.id.cl_dialog_red_envelope)
        actionText = findViewById<TextView>(R.id.tv_dialog_red_envelope_action)?.apply {
            setMiddleBold()
        }
        secondText = findViewById(R.id.tv_red_envelope_time)
        closeImage = findViewById<ImageView>(R.id.iv_close)?.apply {
            // Cancelling the timer here keeps onFinish from calling onDimiss a second time during
            // or after the dismiss animation.
            setOnClickListener {
                mViewTrack?.doTrackEvent("click_window", getTrackJson("关闭"))
                countDownTimer?.cancel()
                callback?.onDimiss()
                dismissWithScaleAnim()
            }
        }

        countDownTimerLayout = findViewById(R.id.layout_red_envelope_countdown)

        priceText = findViewById(R.id.tv_dialog_red_envelope_price)
        titleText = findViewById(R.id.tv_dialog_red_envelope_title)
        backgroundContainer = findViewById(R.id.rl_dialog_cancel_content)

        // The font is read from RePlugin's plugin context assets, not from the dialog's context,
        // and is applied to the price and action text only.
        val typeface = Typeface.createFromAsset(RePlugin.getPluginContext().assets, "fonts/zyyjt.ttf")

        priceText?.typeface = typeface
        actionText?.typeface = typeface


        // Follows the same exit path as the close button. Only the tracked content, "领取", tells
        // the two apart.
        actionText?.setOnClickListener {
            mViewTrack?.doTrackEvent("click_window", getTrackJson("领取"))
            callback?.onDimiss()
            countDownTimer?.cancel()

            dismissWithScaleAnim()
        }

        setupDialogContent()
        setupCountdown()
        mViewTrack?.doTrackEvent("pop_window", getTrackJson())
    }

    /**
     * Scales the first child of the content frame down to zero and fades it out over 200 ms.
     * dismiss runs in the end action, so the window closes only after the animation finishes.
     */
    fun dismissWithScaleAnim() {
        window?.decorView?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.animate()?.scaleX(0f)
            ?.scaleY(0f)
            ?.alpha(0f)?.setDuration(200)?.withEndAction {
                dismiss()
            }?.start()
    }
}

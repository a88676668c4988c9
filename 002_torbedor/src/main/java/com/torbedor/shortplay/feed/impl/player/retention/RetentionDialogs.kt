/*
 * Builds two retention offers on one base card made in code. The base draws the title and message
 * that its subclass supplies, a two-choice pay-channel group and two action lines. Each action
 * tracks a click, dismisses the card, then reports to the host through RetentionBenefitUiEvent,
 * and showing the card tracks a pop. RetentionBenefitDialog takes its text from the pay config's
 * first retention entry for its benefit type and closes when its lifecycle owner is destroyed.
 * RetentionCancelPayDialog offers to retry an unfinished payment.
 */
package com.torbedor.shortplay.feed.impl.player.retention

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.toName
import com.torbedor.shortplay.feed.impl.player.bean.toReChargeAmount
import com.torbedor.utils.extension.getDp
import org.json.JSONObject

/**
 * A centred card: [title], [message], a choice of Alipay or WeChat (starting at [payType]), a pay button and a
 * close line. Paying or closing dismisses it and tells [uiEvent]. [windowName] names it in tracking.
 */
abstract class RetentionDialogBase(
    context: Context,
    private val uiEvent: RetentionBenefitUiEvent,
    private val viewTrack: IViewTrack?,
    private val payType: RetentionBenefitPayType,
) : Dialog(context) {

    /**
     * These are read only in onCreate and in tracking, both after construction, so plain
     * overriding vals are already set by then.
     */
    protected abstract val windowName: String
    protected abstract val title: String
    protected abstract val message: String
    protected abstract val payText: String
    protected abstract val closeText: String

    init {
        // Back presses and outside taps do not close it, so the pay and close lines are the only
        // ways out apart from dismiss calls made in code.
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val pad = 20.getDp().toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply { cornerRadius = 12.getDp(); setColor(Color.WHITE) }
        }
        root.addView(text(title, 18f, "#222222"))
        root.addView(text(message, 14f, "#666666"))
        // The radio ids carry the channel, 2 for WeChat and 1 for Alipay; both the check below and
        // the pay click rely on this mapping.
        val wechat = RadioButton(context).apply { id = 2; text = "微信支付" }
        val alipay = RadioButton(context).apply { id = 1; text = "支付宝支付" }
        val payGroup = RadioGroup(context).apply {
            orientation = RadioGroup.HORIZONTAL
            addView(alipay)
            addView(wechat)
            // Any starting value other than WECHAT preselects Alipay.
            check(if (payType == RetentionBenefitPayType.WECHAT) 2 else 1)
        }
        root.addView(payGroup)
        root.addView(text(payText, 16f, "#FFFFFF").apply {
            background = GradientDrawable().apply { cornerRadius = 22.getDp(); setColor(Color.parseColor("#F64637")) }
            setPadding(pad, pad / 2, pad, pad / 2)
            // The click is tracked, the card dismissed, then the host told. The channel is read
            // from the group at tap time, so a change the user made counts.
            setOnClickListener {
                track("click_window", payText)
                dismiss()
                uiEvent.onPay(if (payGroup.checkedRadioButtonId == 2) RetentionBenefitPayType.WECHAT else RetentionBenefitPayType.ALIPAY)
            }
        })
        root.addView(text(closeText, 13f, "#999999").apply {
            setOnClickListener {
                track("click_window", closeText)
                dismiss()
                uiEvent.onClose()
            }
        })
        // The card width is fixed at 300dp, and its height follows the content.
        setContentView(root, ViewGroup.LayoutParams(300.getDp().toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        // A transparent window lets the rounded card corners show instead of the default dialog
        // background.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun show() {
        super.show()
        // The pop is tracked after super.show has run.
        track("pop_window", null)
    }

    private fun text(value: String, size: Float, color: String) = TextView(context).apply {
        text = value
        textSize = size
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor(color))
        setPadding(0, 8.getDp().toInt(), 0, 8.getDp().toInt())
    }

    /**
     * Content is added only for clicks, so a pop event carries just the window name. Without a
     * view track nothing is sent.
     */
    private fun track(event: String, content: String?) {
        viewTrack?.doTrackEvent(event, JSONObject().apply {
            putIfAbsent("window_name", windowName)
            if (content != null) putIfAbsent("content", content)
        })
    }
}

/**
 * The offer shown when the cashier closes unpaid: the retention_conf's first benefit of [rewardType] (VIP card,
 * coin gear or whole play). It goes with [lifecycleOwner].
 */
class RetentionBenefitDialog(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val rewardType: RetentionBenefitType,
    uiEvent: RetentionBenefitUiEvent,
    private val payBean: FeedModeBean,
    viewTrack: IViewTrack?,
    payType: RetentionBenefitPayType,
) : RetentionDialogBase(context, uiEvent, viewTrack, payType) {

    init {
        // Dismisses the dialog if it is still showing when the owner is destroyed.
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (isShowing) dismiss()
            }
        })
    }

    /**
     * Read afresh on each access, so the message reflects the bean as it stands when the card is
     * built.
     */
    private val first get() = payBean.retention_conf?.first_retention

    override val windowName = "挽留弹窗"
    override val title = "限时福利，别错过"
    /**
     * When the config part for the chosen type is missing, the message is empty rather than a
     * crash.
     */
    override val message: String
        get() = when (rewardType) {
            RetentionBenefitType.VIP -> first?.privilege_retention?.let {
                "开通会员仅需${yuan(it.price_fen)}元，${it.days}天全剧免费看"
            }
            RetentionBenefitType.RECHARGE -> first?.recharge_retention?.let {
                "充值${it.amount}映币，加赠${it.gift_amount}映币"
            }
            RetentionBenefitType.ALLBUY -> first?.all_buy_retention?.let {
                "${it.amount}映币解锁全集"
            }
        }.orEmpty()
    override val payText = "立即领取"
    override val closeText = "残忍离开"

    /**
     * Whole yuan print without decimals and others with two: 3000 fen gives "30", 1990 gives
     * "19.90".
     */
    private fun yuan(fen: Int) = if (fen % 100 == 0) "${fen / 100}" else String.format("%.2f", fen / 100f)
}

/** Offered when a VIP payment fails: pay the same tier ([selectItem]) again, or give up. */
class RetentionCancelPayDialog(
    context: Context,
    uiEvent: RetentionBenefitUiEvent,
    val payBean: FeedModeBean,
    viewTrack: IViewTrack?,
    val orderId: String,
    private val selectItem: FeedModeItemBean? = null,
    val position: Int = 0,
    payType: RetentionBenefitPayType,
) : RetentionDialogBase(context, uiEvent, viewTrack, payType) {
    override val windowName = "取消支付挽留弹窗"
    override val title = "支付未完成"
    override val message: String
        get() = selectItem?.let { "${it.toName()} 仅需¥${it.toReChargeAmount()}，确定放弃吗？" } ?: "订单还未支付，确定放弃吗？"
    override val payText = "继续支付"
    override val closeText = "放弃支付"
}

/*
 * Shows a bottom-anchored checkout panel for one FeedModeBean: a two-column recharge grid when
 * cashier_type is "normal", otherwise a horizontal membership list, with both layouts bound to one
 * set of nullable view fields. Tier choices arrive through refreshSelectItem, which updates the
 * button text, the pay methods and the agreement line; a pay tap goes through onBtnClick to
 * viewModel.postOrderAndPay. Pay type and agreement state live in the view model's LiveData,
 * observed in onCreateView and given starting values in onViewCreated. A main-thread handler
 * carries the delayed steps and onDestroy clears it, and a red-envelope dialog is gated by config
 * and by stored showing limits.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.cy.common.base.view.ViewConst
import com.torbedor.app.account.api.account
import com.torbedor.app.account.api.isLogin
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.util.RecyclerViewItemVisibleTracker
import com.torbedor.base.EvaDialogFragment
import com.torbedor.base.bean.appendVideoInfo
import com.torbedor.base.setMiddleBold
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.web.api.IWebProvider
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.api.bean.SurpriseRedEnvelopeV2
import com.torbedor.shortplay.feed.api.bean.tierId
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.pay.CheckoutEvent
import com.torbedor.shortplay.feed.impl.pay.OrderType
import com.torbedor.shortplay.feed.impl.player.adapter.CheckoutNormalAdapter
import com.torbedor.shortplay.feed.impl.player.adapter.CheckoutVipAdapter
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.btnText
import com.torbedor.shortplay.feed.impl.player.bean.isCanCloseByBack
import com.torbedor.shortplay.feed.impl.player.bean.isContinuousSubscription
import com.torbedor.shortplay.feed.impl.player.bean.toIsContinuousVip
import com.torbedor.shortplay.feed.impl.player.bean.toName
import com.torbedor.shortplay.feed.impl.player.bean.toOrderType
import com.torbedor.shortplay.feed.impl.player.bean.toReChargeAmount
import com.torbedor.shortplay.feed.impl.player.bean.toVipCardDesc
import com.torbedor.shortplay.feed.impl.player.data.CheckOutKVStorage
import com.torbedor.shortplay.feed.impl.player.ui.decoration.GridSpacingItemDecoration
import com.torbedor.shortplay.feed.impl.player.ui.decoration.HorizontalSpaceItemDecoration
import com.torbedor.shortplay.feed.impl.player.ui.dialog.CheckoutRedEnvelopeDialog
import com.torbedor.shortplay.feed.impl.player.ui.vm.CheckoutNormalViewModel
import com.torbedor.shortplay.feed.impl.player.utils.UIUtils
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.utils.LOG
import com.torbedor.utils.ScreenUtils
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.db.SPHelperTemp
import com.torbedor.utils.extension.getDp
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Takes the cashier configuration, the balance string shown under the price, the checkout view
 * model and a close callback. Tier lists, pay-type choice and agreement state all pass through
 * viewModel, so the panel's checkboxes and the order call read the same LiveData values. The close
 * callback runs after the close button and after a cancel by back key or outside touch.
 */
class CheckoutDialogFragment(val feedModeBean: FeedModeBean,
                             val totalAmount: String,
                             val viewModel: CheckoutNormalViewModel,
                             val success: (OrderType) -> Unit,
                             val close: () -> Unit) : EvaDialogFragment(), ITrackPage {

    /**
     * The system re-creates a panel that was showing (a rotation, a restored process) through
     * this constructor. Its callbacks went with the old instance; its host CheckoutFragment
     * leaves on such a re-creation and takes it along, so it is never shown.
     */
    constructor() : this(FeedModeBean(""), "0", CheckoutNormalViewModel(), {}, {})

    private val TAG = "CheckoutDialogFragment"

    private lateinit var rootView: View
    private var tvTitle: TextView? = null
    private var layoutPay: LinearLayout? = null
    private var tvBtn: TextView? = null
    private var tvCurrentOrderPrice: TextView? = null
    private var tvAmountPrice: TextView? = null

    private var ivClose: ImageView? = null
    private var llPayAgree: LinearLayout? = null
    private var cbPayAgree: CheckBox? = null
    private var tvPayAgree: TextView? = null
    /**
     * Fetched from CheckOutRepository on the IO dispatcher each time the panel starts, and null
     * until that fetch finishes. The payment notice dialog receives whatever value it holds at the
     * moment of the tap.
     */
    var rechargeTips: String? = null

    // 支付方式相关控件
    private var payContainer: LinearLayout? = null
    private var llPayAlipayBtn: LinearLayout? = null
    private var llPayWxBtn: LinearLayout? = null
    private var cbPayWx: CheckBox? = null
    private var cbPayAlipay: CheckBox? = null
    private var tvPayToggle: TextView? = null

    private lateinit var recyclerView: RecyclerView

    // 新增控件
    private var tvCheckoutVipTips: TextView? = null
    private var tvCheckoutNormalPayTips: TextView? = null
    var isPaySuccess = false
    /**
     * Agreement sentence built by updatePrivacyInfo for the selected privilege tier. onBtnClick
     * reuses it as the confirm dialog's message; while it is still null, no message is set on that
     * dialog.
     */
    private var privacyContent: String? = null

    /**
     * Seeded from CheckOutKVStorage in onCreateView, then overwritten by each pay-row tap and by
     * selecting a continuous-subscription tier, which sets "alipay". For other tiers,
     * refreshSelectItem copies it back into viewModel.payType.
     */
    private var currentPayType: String? = null // "alipay" or "wechat"

    /**
     * False means the "wechat" row is hidden behind the toggle. refreshSelectItem reads it to
     * decide whether that row reappears after a continuous-subscription tier hid it.
     */
    private var isPayMethodsExpanded = false // 支付方式列表是否展开

    // 列表两侧渐变的view
    private var vLeftGradient: View? = null
    private var vRightGradient: View? = null

    // 整体根布局
    private var rootLayout: ConstraintLayout? = null

    /**
     * Lazy because feedModeBean never changes after construction. True picks the vertical
     * two-column recharge grid and false the horizontal membership list. Every choice between
     * layouts, scroll directions and tracking labels keys off this one flag.
     */
    private val isNormalCheckout by lazy { feedModeBean.cashier_type == "normal" }

    /**
     * Assigned only on the membership path, and only when item_list is non-null; it stays null for
     * the recharge layout.
     */
    internal var checkoutVipAdapter: CheckoutVipAdapter? = null
    /**
     * Main-thread handler behind every delayed step here: scroll completion, the red-packet
     * animation, the red-envelope dialog and page tracking. onDestroy clears all of its pending
     * posts, so none of them run after the fragment is destroyed.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * 倒计时
     */
    private var countDownTimer: CountDownTimer? = null

    val VIP_AGREEMENT_URL = "https://agreement.example/vip-service.html"
    val VIP_RENEW_AGREEMENT_URL = "https://agreement.example/vip-auto-renew.html"

    /**
     * Read once when the fragment is constructed. The red-envelope checks compare it with the
     * click time saved at the last envelope showing, and it is saved again whenever a new envelope
     * shows.
     */
    private var currentClickTime: String? = SPHelperTemp.getInstance().getString("EXTRA_TOUFANGCLICKTIME", "")

    //红包
    private var checkoutRedEnvelopeDialog: CheckoutRedEnvelopeDialog? = null

    // 列表 item 可见性追踪
    var visibleTracker: RecyclerViewItemVisibleTracker? = null

    // 当前选中的 item
    var selectFeedModeItemBean: FeedModeItemBean? = null

    /**
     * 滚动到指定位置，确保目标完全可见
     * @param position 目标位置
     */
    private fun ensurePositionVisible(position: Int, onComplete: () -> Unit) {
        // Works in up to three steps. It returns at once if the item is already fully on screen.
        // Otherwise it jumps with scrollToPositionWithCompleteVisibility and, after that call's
        // delay, nudges by pixels with adjustToEnsureCompleteVisibility. Every path ends in one
        // onComplete call: immediate when there is no layout manager, delayed on the scrolling
        // paths, and dropped if onDestroy clears the handler first.
        recyclerView.layoutManager ?: run {
            onComplete()
            return
        }

        // 先检查目标位置是否已经在完全可见范围内
        if (isPositionCompletelyVisible(position)) {
            onComplete()
            return
        }

        // 尝试滚动到目标位置
        scrollToPositionWithCompleteVisibility(position) {
            // 再次检查完全可见性
            if (isPositionCompletelyVisible(position)) {
                onComplete()
            } else {
                // 如果仍然不完全可见，进行微调
                adjustToEnsureCompleteVisibility(position, onComplete)
            }
        }
    }

    /**
     * 判断指定位置的 item 是否已经在可见区域内并且完全可见
     */
    private fun isPositionCompletelyVisible(position: Int): Boolean {
        val layoutManager = recyclerView.layoutManager ?: return false

        val first: Int
        val last: Int

        // GridLayoutManager extends LinearLayoutManager, so both branches call the same finders.
        // When no item is fully visible, both return RecyclerView.NO_POSITION (-1), giving the
        // range -1..-1, which no valid position falls in.
        when (layoutManager) {
            is GridLayoutManager -> {
                first = layoutManager.findFirstCompletelyVisibleItemPosition()
                last = layoutManager.findLastCompletelyVisibleItemPosition()
            }

            is LinearLayoutManager -> {
                first = layoutManager.findFirstCompletelyVisibleItemPosition()
                last = layoutManager.findLastCompletelyVisibleItemPosition()
            }

            else -> {
                // 对于其他类型的 LayoutManager，可能无法准确判断完全可见性
                return false
            }
        }

        // Example: if items 2 through 5 are fully shown, the range is 2..5, so position 4 counts
        // as visible and position 6 does not.
        return position in first..last
    }

    /**
     * 滚动到指定位置，尝试让目标 item 完全可见
     */
    private fun scrollToPositionWithCompleteVisibility(position: Int, onComplete: () -> Unit) {
        recyclerView.layoutManager ?: run {
            onComplete()
            return
        }

        // Scroll direction follows the layout choice: the membership list scrolls horizontally and
        // the recharge grid vertically.
        if (!isNormalCheckout) {
            // 横向滚动场景
            scrollToPositionCompletelyVisibleHorizontal(position, onComplete)
        } else {
            // 纵向滚动场景
            scrollToPositionCompletelyVisibleVertical(position, onComplete)
        }
    }

    /**
     * 横向滚动：将目标 item 完全放入可视区域（自动居中）
     */
    private fun scrollToPositionCompletelyVisibleHorizontal(
        position: Int,
        onComplete: () -> Unit
    ) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: run {
            onComplete()
            return
        }

        val recyclerViewWidth = recyclerView.width
        // The first attached child's width is taken as the width of every card; with no child
        // attached it is 0, and the offset becomes half the list width. Example: a 1080 px list
        // and a 600 px card give an offset of (1080 − 600) / 2 = 240, so the card's left edge
        // lands 240 px in and the card is centred. A card at least as wide as the list gets offset
        // 0.
        val cardWidth = recyclerView.getChildAt(0)?.width ?: 0

        // 计算需要的偏移量使 item 居中
        val offset = if (cardWidth < recyclerViewWidth) (recyclerViewWidth - cardWidth) / 2 else 0

        // 滚动到目标位置
        layoutManager.scrollToPositionWithOffset(position, offset)

        // scrollToPositionWithOffset only requests a new layout, so completion is reported 300 ms
        // later, giving the next layout pass time to place the item before visibility is checked
        // again.
        mHandler.postDelayed({
            onComplete()
        }, 300)
    }

    /**
     * 纵向滚动：将目标 item 完全放入可视区域（顶部对齐）
     */
    private fun scrollToPositionCompletelyVisibleVertical(
        position: Int,
        onComplete: () -> Unit
    ) {
        val layoutManager = recyclerView.layoutManager ?: run {
            onComplete()
            return
        }

        when (layoutManager) {
            is GridLayoutManager -> {
                // 对于 GridLayoutManager，计算目标行的位置
                val spanCount = layoutManager.spanCount
                // Scrolls to the first item of the target's row, so the whole row is top-aligned
                // rather than just the target cell. Example: spanCount 2 and position 5 give row 5
                // / 2 = 2, whose first item is 4.
                val targetRow = position / spanCount
                val targetRowFirstItem = targetRow * spanCount

                layoutManager.scrollToPositionWithOffset(targetRowFirstItem, 0)

                mHandler.postDelayed({
                    onComplete()
                }, 300)
            }

            is LinearLayoutManager -> {
                // 对于 LinearLayoutManager，直接滚动到目标位置
                layoutManager.scrollToPositionWithOffset(position, 0)

                mHandler.postDelayed({
                    onComplete()
                }, 300)
            }

            else -> {
                // 其他 LayoutManager 使用通用方式
                recyclerView.smoothScrollToPosition(position)
                // Other managers get an animated smooth scroll, so the wait before reporting
                // completion is 500 ms instead of 300.
                mHandler.postDelayed({
                    onComplete()
                }, 500)
            }
        }
    }

    /**
     * 调整滚动以确保目标完全可见
     */
    private fun adjustToEnsureCompleteVisibility(position: Int, onComplete: () -> Unit) {
        val layoutManager = recyclerView.layoutManager ?: run {
            onComplete()
            return
        }

        // With no view at the target after the jump, there is nothing to measure, so the caller is
        // released without any adjustment.
        val viewAtTarget = layoutManager.findViewByPosition(position) ?: run {
            onComplete()
            return
        }

        if (!isNormalCheckout) {
            // 横向滚动 - 使用当前可用的属性
            val recyclerViewStart = recyclerView.paddingLeft
            // The content area is the list's bounds minus its padding. The offset is the signed
            // distance by which the target sticks out: negative scrolls toward the start, positive
            // toward the end. Example: with padding 0 and width 1080, a card whose left edge is at
            // −30 gives scrollBy(−30, 0), and a card spanning 900..1120 gives +40. The start edge
            // is checked first, so a card wider than the area is aligned by its start.
            val recyclerViewEnd = recyclerView.width - recyclerView.paddingRight
            val targetStart = viewAtTarget.left
            val targetEnd = viewAtTarget.right

            // 计算需要调整的偏移量
            val adjustOffset = when {
                // 目标左侧不完全可见
                targetStart < recyclerViewStart -> targetStart - recyclerViewStart
                // 目标右侧不完全可见
                targetEnd > recyclerViewEnd -> targetEnd - recyclerViewEnd
                // 已经完全可见
                else -> 0
            }

            if (adjustOffset != 0) {
                // 微调滚动位置
                recyclerView.scrollBy(adjustOffset, 0)

                mHandler.postDelayed({
                    onComplete()
                }, 100)
            } else {
                onComplete()
            }

        } else {
            // 纵向滚动 - 使用当前可用的属性
            val recyclerViewStart = recyclerView.paddingTop
            // Same rule on the vertical axis. A row whose top sits at 20 px under a 40 px top
            // padding scrolls by −20. A bottom at 1300 in an area ending at 1280 scrolls by +20.
            val recyclerViewEnd = recyclerView.height - recyclerView.paddingBottom
            val targetStart = viewAtTarget.top
            val targetEnd = viewAtTarget.bottom

            val adjustOffset = when {
                // 目标顶部不完全可见
                targetStart < recyclerViewStart -> targetStart - recyclerViewStart
                // 目标底部不完全可见
                targetEnd > recyclerViewEnd -> targetEnd - recyclerViewEnd
                else -> 0
            }

            // scrollBy moves the content at once, so only a 100 ms delay follows before completion
            // is reported.
            if (adjustOffset != 0) {
                recyclerView.scrollBy(0, adjustOffset)

                mHandler.postDelayed({
                    onComplete()
                }, 100)
            } else {
                onComplete()
            }
        }
    }

    /**
     * 显示红包雨动画到默认选中位置
     */
    fun showRedPacketAnimationToDefaultPosition() {
        // 使用defaultProduct.first作为目标位置
        val targetPosition = feedModeBean.defaultProduct?.first ?: -1
        // defaultProduct.first is the default tier's index. A missing default yields -1, and
        // nothing is animated.
        if (targetPosition < 0) return

        // The animation needs the target's on-screen view, so the tier is first scrolled fully
        // into view and the animation starts 200 ms later. The view is looked up again inside the
        // post, so the position the animation uses is the one laid out at that moment.
        ensurePositionVisible(targetPosition) {
            // 确保目标已经可见后，显示红包动画
            mHandler.postDelayed({
                try {
                    val layoutManager = recyclerView.layoutManager ?: return@postDelayed
                    val targetView = layoutManager.findViewByPosition(targetPosition)

                    // rootLayout is bound only on the membership layout, so on the recharge grid
                    // this check always skips the animation. Exceptions, including
                    // requireContext() throwing after the fragment has detached, are logged
                    // instead of propagated.
                    if (targetView != null && rootLayout != null) {
                        UIUtils.launchRedPacketRainToTargetView(
                            requireContext(),
                            rootLayout!!,
                            targetView
                        )
                    }
                } catch (e: Exception) {
                    LOG.E("CheckoutDialog", "显示红包动画失败: ${e.message}")
                }
            }, 200)
        }
    }

    /**
     * 红包倒计时时长（毫秒），默认配置为 20 分钟
     */
    fun getCountdownTime(): Long {
        // A default config always yields 1,200,000 ms, whatever its countdown_time. Otherwise
        // countdown_time is in seconds: 90 gives 90,000 ms. A missing config or a missing field
        // gives 0.
        val playerSurpriseRedEnvelopeV2 = feedModeBean.player_surprise_red_envelope_V2
        if (playerSurpriseRedEnvelopeV2 != null && playerSurpriseRedEnvelopeV2.is_default) {
            return 1200000L
        }
        return playerSurpriseRedEnvelopeV2?.countdown_time?.let { it.toLong() * 1000L } ?: 0L
    }

    /**
     * Cancelling the previous timer first keeps a single timer writing to the text. Calling this
     * again restarts the countdown from totalMillis.
     */
    private fun startCountDown(text: TextView, totalMillis: Long) {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(totalMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks every 1000 ms. Example: millisUntilFinished 125,400 gives 125 s, shown as
                // 02:05. Minutes are not capped at 59, so 3,600,000 ms shows 60:00.
                val totalSeconds = millisUntilFinished / 1000
                text.text = String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60)
            }

            override fun onFinish() {
                // The last tick can fire while up to a second remains, so the finish callback
                // writes the zero state explicitly.
                text.text = "00:00"
            }
        }
        countDownTimer?.start()
    }

    /**
     * 档位变化时重新记录折扣倒计时的开始时间、总时长和档位ID
     */
    fun startPlayerDiscountCountdown(tierId: String, countdownDurationMillis: Long) {
        // If the tier id matches the last saved one, the stored countdown is kept as is, so
        // reopening for the same tier does not restart it. A new tier clears the old record and
        // saves the start time, total duration and tier id together.
        val lastTierId = CheckOutKVStorage.getPlayerCheckoutDiscountLastTierId()
        if (lastTierId != null && lastTierId == tierId) {
            return
        }
        CheckOutKVStorage.clearPlayerCheckoutDiscountCountdown()
        val startTimeMillis = System.currentTimeMillis()
        CheckOutKVStorage.savePlayerCheckoutDiscountCountdownStartTimeMillis(startTimeMillis)
        CheckOutKVStorage.savePlayerCheckoutDiscountCountdownTotalDurationMillis(countdownDurationMillis)
        CheckOutKVStorage.savePlayerCheckoutDiscountLastTierId(tierId)
    }

    /**
     * Runs when the dialog is cancelled by the back key or an outside touch, which onViewCreated
     * allows only when isCanCloseByBack is true. It tracks the close and notifies the host, as the
     * close button does.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        trackCloseClicked()
        close.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both branches inflate without a parent and bind the same nullable fields to
        // layout-specific ids, so later code can treat the two layouts alike. Views found in only
        // one layout (price and balance labels, tips, gradients, rootLayout, layoutPay) stay null
        // in the other, and the ?. calls elsewhere turn them into no-ops.
        if (isNormalCheckout) {
            val normalLayout = R.layout.fragment_dialog_checkout_normal
            rootView = layoutInflater.inflate(normalLayout, null)
            tvTitle = rootView.findViewById(R.id.tv_checkout_normal_title)
            tvBtn = rootView.findViewById(R.id.tv_checkout_normal_pay_btn)
            recyclerView = rootView.findViewById(R.id.rv_checkout_normal_pay_list)
            tvCurrentOrderPrice = rootView.findViewById(R.id.tv_checkout_normal_current_price)
            tvAmountPrice = rootView.findViewById(R.id.tv_checkout_normal_user_balance)
            // 隐私相关
            llPayAgree = rootView.findViewById(R.id.ll_checkout_normal_pay_agree)
            cbPayAgree = rootView.findViewById(R.id.cb_checkout_normal_pay_agree)
            tvPayAgree = rootView.findViewById(R.id.tv_checkout_normal_pay_agree)
            // 支付方式相关
            payContainer = rootView.findViewById(R.id.ll_checkout_normal_pay_container)

            llPayWxBtn = rootView.findViewById(R.id.ll_checkout_normal_pay_wx_btn)
            cbPayWx = rootView.findViewById(R.id.cb_checkout_normal_pay_wx)

            llPayAlipayBtn = rootView.findViewById(R.id.ll_checkout_normal_pay_alipay_btn)
            cbPayAlipay = rootView.findViewById(R.id.cb_checkout_normal_pay_alipay)

            tvPayToggle = rootView.findViewById(R.id.tv_checkout_normal_pay_toggle)
            tvCheckoutNormalPayTips = rootView.findViewById(R.id.tv_checkout_normal_pay_tips)
            // rechargeTips is read at tap time, so a tap made before onStart's fetch finishes
            // passes null to the notice dialog.
            tvCheckoutNormalPayTips?.setOnClickListener {
                val paymentNoticeDialog = CheckoutPaymentNoticeDialogFragment(rechargeTips)
                paymentNoticeDialog.show(
                    childFragmentManager,
                    "CheckoutPaymentNoticeDialogFragment"
                )
            }
            ivClose = rootView.findViewById(R.id.iv_checkout_normal_close)
            val bottomGradientView = rootView.findViewById<View>(R.id.v_checkout_normal_gradient)
            val totalItemList = feedModeBean.item_list

            // With a null item_list, no layout manager, adapter or listeners are set. The scroll
            // helpers then call onComplete straight away.
            totalItemList?.let {
                // 设置网格间距
                val horizontalSpacing = ViewConst.dpToPx(12)
                val verticalSpacing = ViewConst.dpToPx(6)
                recyclerView.addItemDecoration(
                    GridSpacingItemDecoration(
                        2,
                        horizontalSpacing,
                        verticalSpacing,
                        false
                    )
                )
                val layoutManager = GridLayoutManager(requireContext(), 2)
                recyclerView.layoutManager = layoutManager
                val checkoutNormalAdapter = CheckoutNormalAdapter(it, viewModel)
                recyclerView.adapter = checkoutNormalAdapter
                visibleTracker = RecyclerViewItemVisibleTracker(layoutManager)

                // 添加滚动监听器，判断是否滚动到底部
                recyclerView.addOnScrollListener(
                    OnBottomReachedScrollListener(
                        recyclerView.layoutManager as GridLayoutManager,
                        bottomGradientCallback(bottomGradientView),
                    )
                )
                // Exposure is re-checked on every scroll callback. RecyclerView also calls
                // onScrolled after a layout pass, so the first visible tiers can be reported
                // without any user scroll.
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // 检查可见性
                        visibleTracker?.checkVisibility(visibilityCallback(this@CheckoutDialogFragment,totalItemList))
                    }
                })
                // 设置 RecyclerView 高度
                val itemCount = checkoutNormalAdapter.itemCount
                // Counts rows in a two-column grid, rounding up: 5 tiers give (5 + 1) / 2 = 3
                // rows.
                val lineCount = (itemCount + 1) / 2
                val screenHeight = ScreenUtils.getScreenHeight(context)
                // Screens taller than 2000 px show up to three rows at natural height; with more
                // rows, the list is fixed at 354 dp and the bottom gradient is shown. Shorter
                // screens allow two rows and cap at 242 dp. Example: 5 tiers on a 2400 px screen
                // wrap their content, while 7 tiers (4 rows) get 354 dp.
                if (screenHeight > 2000) {
                    if (lineCount <= 3) {
                        // 隐藏渐变视图
                        bottomGradientView.visibility = View.GONE
                        recyclerView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        // 显示渐变视图
                        bottomGradientView.visibility = View.VISIBLE
                        recyclerView.layoutParams.height =
                            ViewConst.dpToPx(354)
                    }
                } else {
                    if (lineCount <= 2) {
                        // 隐藏渐变视图
                        bottomGradientView.visibility = View.GONE
                        recyclerView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        // 显示渐变视图
                        bottomGradientView.visibility = View.VISIBLE
                        recyclerView.layoutParams.height =
                            ViewConst.dpToPx(242)
                    }
                }
            }

        } else {
            val normalLayout = R.layout.fragment_dialog_checkout_vip
            rootView = layoutInflater.inflate(normalLayout, null)
            tvTitle = rootView.findViewById(R.id.tv_checkout_vip_title)
            recyclerView = rootView.findViewById(R.id.rv_checkout_vip_pay_list)
            tvBtn = rootView.findViewById(R.id.tv_checkout_vip_pay_btn)
            layoutPay = rootView.findViewById(R.id.ll_checkout_vip_pay_btn)
            // 隐私相关
            llPayAgree = rootView.findViewById(R.id.ll_checkout_vip_pay_agree)
            cbPayAgree = rootView.findViewById(R.id.cb_checkout_vip_pay_agree)
            tvPayAgree = rootView.findViewById(R.id.tv_checkout_vip_pay_agree)

            // 支付方式相关
            payContainer = rootView.findViewById(R.id.ll_checkout_vip_pay_container)
            llPayWxBtn = rootView.findViewById(R.id.ll_checkout_vip_pay_wx_btn)
            cbPayWx = rootView.findViewById(R.id.cb_checkout_vip_pay_wx)

            llPayAlipayBtn = rootView.findViewById(R.id.ll_checkout_vip_pay_alipay_btn)
            cbPayAlipay = rootView.findViewById(R.id.cb_checkout_vip_pay_alipay)

            tvPayToggle = rootView.findViewById(R.id.tv_checkout_vip_pay_toggle)


            tvCheckoutVipTips = rootView.findViewById(R.id.tv_checkout_vip_tips)
            ivClose = rootView.findViewById(R.id.iv_checkout_vip_close)
            // 左右两侧渐变
            vLeftGradient = rootView.findViewById(R.id.v_checkout_vip_left_gradient)
            vRightGradient = rootView.findViewById(R.id.v_checkout_vip_right_gradient)
            //整体rootlayout
            rootLayout = rootView.findViewById<ConstraintLayout>(R.id.cl_checkout_vip)
            val totalItemList = feedModeBean.item_list
            totalItemList?.let {
                // 设置横向间距
                val itemSpacing = ViewConst.dpToPx(12)

                // A horizontal LinearLayoutManager for membership tiers. This is the type the
                // horizontal scroll helpers cast to and that isPositionCompletelyVisible handles
                // in its second branch.
                val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                recyclerView.layoutManager = layoutManager
                visibleTracker = RecyclerViewItemVisibleTracker(layoutManager)
                checkoutVipAdapter = CheckoutVipAdapter(it, viewModel, onCheckboxKeyListener = { position ->
                })

                recyclerView.adapter = checkoutVipAdapter
                // 添加水平间距装饰器
                val dividerDrawable = ViewConst.dpToPx(20)
                recyclerView.addItemDecoration(
                    HorizontalSpaceItemDecoration(
                        horizontalSpace = itemSpacing,
                        dividerDrawable
                    )
                )
                // 添加滚动监听器，判断是否滚动到底部
                recyclerView.addOnScrollListener(
                    OnBottomReachedScrollListener(
                        recyclerView.layoutManager as LinearLayoutManager, { isBottom ->
                            if (isBottom) {
                                // The right-side gradient is visible only while the listener
                                // reports that the end of the list has not been reached.
                                vRightGradient?.visibility = View.GONE
                            } else {
                                vRightGradient?.visibility = View.VISIBLE
                            }
                        },
                    )
                )
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // 检查可见性
                        visibleTracker?.checkVisibility(visibilityCallback(this@CheckoutDialogFragment,totalItemList))
                    }
                })
            }
        }

        tvTitle?.setMiddleBold()
        tvBtn?.setMiddleBold()
        // Close button path: it tracks the close, dismisses the panel, stops the countdown, then
        // notifies the host. dismiss() does not trigger onCancel, so the close is tracked once,
        // and the button works even when back-key and outside-touch cancelling are disabled.
        ivClose?.setOnClickListener {
            trackCloseClicked()
            dismiss()
            countDownTimer?.cancel()
            close.invoke()
        }

        // This observer, bound to the fragment's lifecycle, keeps the two checkboxes mutually
        // exclusive. Only "wechat" checks the wechat box; any other value, null included, checks
        // the alipay box.
        viewModel.payType.observe(this) {
            if (it == "wechat") {
                cbPayWx?.isChecked = true
                cbPayAlipay?.isChecked = false
            } else {
                cbPayWx?.isChecked = false
                cbPayAlipay?.isChecked = true
            }
        }

        // isAgree == true maps a null value to unchecked.
        viewModel.isPrivacyAgree.observe(this) { isAgree ->
            cbPayAgree?.isChecked = isAgree == true
        }

        /* 隐私打钩*/
        cbPayAgree?.setOnCheckedChangeListener { buttonView, isChecked ->
            val oldIsChecked = viewModel.isPrivacyAgree.value
            // Writing only when the value differs ends the round trip between this listener and
            // the observer above. The observer sets isChecked, which fires this listener, which
            // then finds both values equal and stops.
            if (oldIsChecked != isChecked) {
                viewModel.isPrivacyAgree.value = isChecked
            }
        }

        // 初始化支付方式
        currentPayType = CheckOutKVStorage.getPayType()
        // Seeds viewModel.payType from storage. A null stored value reaches the observer above and
        // checks the alipay box.
        viewModel.payType.value = currentPayType

        // 支付方式展开/收起切换
        tvPayToggle?.setOnClickListener {
            togglePayMethods()
        }
        // 读取当前所需参数
        val videoId =
            if (feedModeBean.videoModel != null && feedModeBean.videoModel!!.episodesPlayId != null) feedModeBean.videoModel!!.episodesPlayId else ""
        // defaultProduct.first is the default tier's index, or -1 when absent. getOrNull turns -1
        // or an out-of-range index into a null item instead of an exception.
        val defaultPosition = feedModeBean.defaultProduct?.first ?: -1
        val defaultItemBean = feedModeBean.item_list?.getOrNull(defaultPosition)
        // 档位变化时清除折扣倒计时
        checkPlayerDiscountCountdown()
        // 红包
        if (isShowRedEnvelope(videoId)) {
            // Sets canNotShowAnimation on the default tier before the envelope dialog is built.
            // The dismiss listener below receives the same position and item.
            if (defaultItemBean != null) {
                defaultItemBean.canNotShowAnimation = true
            }
            // The panel may be gone before the post runs (closed or paid): then nothing shows,
            // and onDestroy drops the post.
            runCatching {
                mHandler.postDelayed({
                    if (!isAdded) return@postDelayed
                    checkoutRedEnvelopeDialog = CheckoutRedEnvelopeDialog(
                        requireContext(),
                        feedModeBean,
                        CheckoutDismissListener(defaultPosition, defaultItemBean, this@CheckoutDialogFragment),
                        mViewTrack
                    )
                    // The envelope dialog is constructed even when there is no default tier, but
                    // it is shown only for a valid position. The video id and the current click
                    // time are saved only in that case; checkAdPeriodCondition reads both keys on
                    // a later opening to decide whether another envelope may show.
                    if (defaultPosition > -1) {
                        checkoutRedEnvelopeDialog?.show()
                        // 记录红包展示对应的视频ID和投放点击时间
                        SPHelperTemp.getInstance()
                            ?.setString("red_envelope_video_id", videoId)
                        SPHelperTemp.getInstance()
                            ?.setString("toufang_clicktime_red_envelope", currentClickTime)
                    }
                }, 500)
            }
        }


        return rootView
    }

    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Entry is tracked 500 ms after every resume, and only if the panel is still visible by then.
     * A panel dismissed within that window records no entry, and each return to the foreground
     * tracks again.
     */
    override fun onResume() {
        super.onResume()
        mHandler.postDelayed({
            if (this.isVisible) {
                mViewTrack.doTrackEvent("enter_cashier_page", JSONObject().apply {
                    putIfAbsent("cashierpanel_type", if (isNormalCheckout) "充值" else "仅会员")
                    feedModeBean.videoModel?.appendVideoInfo(this)
                    putIfAbsent("cashier_id", feedModeBean.id)
                    putIfAbsent("cashier_mode", feedModeBean.cashier_mode ?: "")
                })
            }
        }, 500)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window is full width with natural height, anchored to the bottom, with a transparent
        // window background so that only the inflated layout's own background shows, and a custom
        // enter and exit animation.
        dialog?.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 设置透明背景
            window.setWindowAnimations(R.style.CheckoutBottomDialogAnimation)
        }
        // 是否允许返回键及点击外部关闭
        dialog?.setCancelable(feedModeBean.isCanCloseByBack())
        dialog?.setCanceledOnTouchOutside(feedModeBean.isCanCloseByBack())

        // Under the local compliance procedure, the agreement starts unchecked and must be ticked
        // or confirmed in onBtnClick; otherwise it starts agreed. The observer registered in
        // onCreateView applies this value to the checkbox once the fragment is started.
        val complianceProvider = IComplianceProvider.getOrNull()
        if (complianceProvider?.isLocalComplianceProcedureOrNull() == true) {
            viewModel.isPrivacyAgree.value = false
        } else {
            viewModel.isPrivacyAgree.value = true
        }

        // 微信支付按钮
        llPayWxBtn?.setOnClickListener {
            // A dimmed row (alpha below 1) makes the tap show a toast and return, leaving the pay
            // type unchanged.
            if (it.alpha < 1f) {
                ToastUtil.centerShow("暂不支持微信支付")
                return@setOnClickListener
            }
            currentPayType = "wechat"
            viewModel.payType.value = "wechat"
        }

        // 支付宝按钮
        llPayAlipayBtn?.setOnClickListener {
            currentPayType = "alipay"
            viewModel.payType.value = "alipay"
        }

        // 确认支付按钮
        tvBtn?.setOnClickListener {
            // Both the text button and the membership layout's wrapper row run the same tracking
            // and pay path; layoutPay is null on the recharge layout.
            trackPayBtnClicked(selectFeedModeItemBean, tvBtn?.text.toString())
            onBtnClick()
        }
        layoutPay?.setOnClickListener {
            trackPayBtnClicked(selectFeedModeItemBean, tvBtn?.text.toString())
            onBtnClick()
        }

        feedModeBean.videoModel?.run {
            val price = this.price
            val priceStr = "解锁本集：${price} 映币"
            val spannableString = SpannableString(priceStr)
            val colorSpan = ForegroundColorSpan(Color.parseColor("#F64637"))
            // The prefix before the price is five characters long, so the price spans indices 5 to
            // 5 + its length. Example: price 30 gives "30" of length 2, so the red span covers
            // 5..7.
            val spanLength = price.toString().length
            spannableString.setSpan(
                colorSpan,
                5,
                5 + spanLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvCurrentOrderPrice?.text = spannableString
        }
        tvAmountPrice?.text = "账户余额：$totalAmount" + " 映币"

        // 初始化支付方式展示
        initPayMethodsDisplay()
    }

    /**
     * 初始化支付方式展示逻辑
     * 默认只显示支付宝，隐藏微信支付，显示toggle按钮
     */
    private fun initPayMethodsDisplay() {
        // 默认只显示支付宝，隐藏微信
        isPayMethodsExpanded = false
        // Resets to the collapsed state each time the view is created. It does not set the
        // toggle's drawable, so the icon stays as the layout defines it until togglePayMethods
        // sets one.
        llPayWxBtn?.visibility = View.GONE
        tvPayToggle?.text = "其他支付方式"
        tvPayToggle?.visibility = View.VISIBLE
    }

    /**
     * 切换支付方式列表展开/收起
     */
    private fun togglePayMethods() {
        // Flips the flag, then derives the wechat row's visibility, the toggle label and the
        // end-side arrow icon from it. The selected pay type is left unchanged, so collapsing
        // while "wechat" is selected keeps it selected with its row hidden.
        isPayMethodsExpanded = !isPayMethodsExpanded
        if (isPayMethodsExpanded) {
            // 展开，显示微信支付和toggle
            llPayWxBtn?.visibility = View.VISIBLE
            tvPayToggle?.text = "收起"
            tvPayToggle?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.vest_ic_checkout_pay_toggle_expanded,
                0
            )
        } else {
            // 收起，只显示支付宝，隐藏微信支付
            llPayWxBtn?.visibility = View.GONE
            tvPayToggle?.text = "其他支付方式"
            tvPayToggle?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.vest_ic_checkout_pay_toggle_unexpanded,
                0
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the tips are fetched again each time the panel returns. The
        // coroutine belongs to lifecycleScope and is cancelled when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            rechargeTips = CheckOutRepository.getRechargeTips()
        }
    }

    override fun dismiss() {
        // super.dismiss() throws if the host's state has already been saved. Falling back to
        // dismissAllowingStateLoss still closes the panel, but the removal is not kept in the
        // saved state.
        try {
            super.dismiss()
        } catch (e: Exception) {
            dismissAllowingStateLoss()
        }
    }


    /**
     * 确定按钮点击
     */
    private fun onBtnClick() {
        // With no selected tier, nothing happens. Under the local compliance procedure, a
        // logged-out user is sent to login first. The login callback re-runs this method whatever
        // the result, so every check applies again, and a user who is still logged out is sent to
        // login again.
        selectFeedModeItemBean?.let { feedBean ->
            // 判断是否需要登录
            val isLocal = IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull()
            if (isLocal == true && !isLogin(account())) {
                IWebProvider.insOrNull()?.jumpToLogin(Bundle(), true, object : IWebProvider.ProviderLoginCallback {
                    override fun onLoginResult(result: JSONObject?) {
                        onBtnClick()
                    }
                })
            } else {
                // A privilege tier whose agreement is explicitly false (null passes through) opens
                // a confirm dialog; confirming marks the agreement accepted and places the order.
                // Other tiers, or an accepted agreement, pay at once. Both paths pass a source
                // string built from the cashier id: id 12 gives "play_cashier_id_12".
                if (feedBean.type == "privilege" && viewModel.isPrivacyAgree.value == false) {
                    val confirmDialog = CheckoutConfirmDialogFragment().apply {
                        privacyContent?.let { setConfirmMessage(SpannableString(it)) }
                        setOnConfirmClick {
                            viewModel.isPrivacyAgree.value = true
                            viewModel.postOrderAndPay(feedModeBean, feedBean, "play_cashier_id_${feedModeBean.id}")
                        }
                    }
                    confirmDialog.show(childFragmentManager, "CheckoutConfirmDialogFragment")
                    return
                }
                viewModel.postOrderAndPay(feedModeBean, feedBean, "play_cashier_id_${feedModeBean.id}")
            }
        }
    }

    /**
     * Entry point for tier-selection events; a null event is ignored. The button text, pay-method
     * rows, vip description and agreement line are all recomputed from the selected tier. When the
     * event is marked as a tap (isClick), the tap is tracked and payment starts immediately,
     * through the same onBtnClick as the pay button but without the pay-button tracking.
     */
    fun refreshSelectItem(selectItem: CheckoutEvent.SelectItem?) {
        // 保存选中的 item
        if (selectItem != null) {
            selectFeedModeItemBean = selectItem.feedModeItemBean
            tvBtn?.text = selectItem.feedModeItemBean.btnText()
            // 判断是否连续包月
            if (selectItem.feedModeItemBean.isContinuousSubscription()) {
                // Continuous-subscription tiers allow only "alipay": the pay type and
                // currentPayType are forced to it, and the wechat row and the toggle are hidden.
                // On the recharge layout, the alipay row also gets a 20 dp bottom margin, which
                // the else branch resets to 0 when another tier is picked.
                currentPayType = "alipay"
                viewModel.payType.value = "alipay"
                // 隐藏微信支付按钮和toggle按钮
                llPayWxBtn?.visibility = View.GONE
                llPayAlipayBtn?.visibility = View.VISIBLE
                if (isNormalCheckout) {
                    // 设置 marginBottom 为 20dp
                    val params = llPayAlipayBtn?.layoutParams as? ViewGroup.MarginLayoutParams
                    params?.let {
                        it.setMargins(it.leftMargin, it.topMargin, it.rightMargin, getDp(20).toInt())
                        llPayAlipayBtn?.layoutParams = it
                    }
                }
                tvPayToggle?.visibility = View.GONE
            } else {
                // 根据展开状态显示微信按钮
                llPayWxBtn?.visibility = if (isPayMethodsExpanded) View.VISIBLE else View.GONE
                llPayAlipayBtn?.visibility = View.VISIBLE
                // 显示toggle按钮
                tvPayToggle?.visibility = View.VISIBLE
                if (isNormalCheckout) {
                    // 恢复 marginBottom 为 0dp
                    val params = llPayAlipayBtn?.layoutParams as? ViewGroup.MarginLayoutParams
                    params?.let {
                        it.setMargins(it.leftMargin, it.topMargin, it.rightMargin, 0)
                        llPayAlipayBtn?.layoutParams = it
                    }
                }
                // Restores the remembered choice. The continuous branch also overwrote
                // currentPayType, so coming back from such a tier leaves "alipay" selected.
                viewModel.payType.value = currentPayType
            }
            // vip会员卡介绍
            selectItem.feedModeItemBean.amount?.run {
                // tvCheckoutVipTips exists only on the membership layout, so on the recharge grid
                // this line does nothing.
                tvCheckoutVipTips?.text = toVipCardDesc()
            }
            // 更新隐私提示
            updatePrivacyInfo(selectItem.feedModeItemBean)
            // 点击事件
            if (selectItem.isClick) {
                trackItemClicked(selectItem.feedModeItemBean, selectItem.position)
                onBtnClick()
            }
        }
    }

    /**
     * 更新隐私提示信息
     */
    private fun updatePrivacyInfo(feedModeItemBean: FeedModeItemBean) {
        // Only privilege tiers show the agreement row. The sentence opens with a seven-character
        // lead-in, so the first bracketed title spans 7..15. With is_continue == 1, a
        // one-character joiner sits at 15 and the second title spans 16..24. Each title gets a
        // colour span plus a clickable span carrying its agreement URL.
        if (feedModeItemBean.type == "privilege") {
            llPayAgree?.visibility = View.VISIBLE
            val currentVideoAmount = feedModeItemBean.amount
            privacyContent = "我已阅读并同意《会员服务协议》${if (currentVideoAmount?.is_continue == 1) "和《自动续费协议》" else ""}"
            tvPayAgree?.run {
                val sp = SpannableString(privacyContent)
                if (currentVideoAmount?.is_continue == 1) {
                    sp.setSpan(
                        ForegroundColorSpan(Color.parseColor("#D9000000")),
                        7,
                        15,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    sp.setSpan(
                        AgreementClickableSpan(VIP_AGREEMENT_URL),
                        7,
                        15,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    sp.setSpan(
                        ForegroundColorSpan(Color.parseColor("#D9000000")),
                        16,
                        24,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    sp.setSpan(
                        AgreementClickableSpan(VIP_RENEW_AGREEMENT_URL),
                        16,
                        24,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    sp.setSpan(
                        ForegroundColorSpan(Color.parseColor("#D9000000")),
                        7,
                        15,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    sp.setSpan(
                        AgreementClickableSpan(VIP_AGREEMENT_URL),
                        7,
                        15,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                text = sp
            }
            // LinkMovementMethod is what lets the clickable spans respond to taps; the transparent
            // highlight removes the default tint on a pressed link.
            tvPayAgree?.movementMethod = LinkMovementMethod.getInstance()
            tvPayAgree?.highlightColor = Color.TRANSPARENT
        } else {
            llPayAgree?.visibility = View.GONE
        }
    }

    /**
     * 检查是否满足连续订阅价格条件，目前始终满足
     */
    private fun checkRedEnvelopePriceCondition():Boolean{
        return true
    }

    /**
     * 检查按天定频展示条件
     * @param productId 产品ID
     * @param maxShowNum 最大展示次数
     * @return 是否满足展示次数限制
     */
    private fun checkDayPeriodCondition(productId: String, maxShowNum: Int): Boolean {
        // Counts showings per product per day in SPHelperTemp, under a key that embeds the date,
        // so each new day starts from 0 without any reset. A showing is counted as soon as this
        // check passes. A maxShowNum of 0 or less means no cap. Example: show_num 3 with a stored
        // count of 3 returns false; a count of 2 passes and stores 3.
        val currentDate = getCurrentDateString()
        val key = "red_envelope_day_count_${productId}_$currentDate"
        val currentCount = SPHelperTemp.getInstance()?.getInt(key, 0) ?: 0

        LOG.E("red_envelope", "按天检查: productId=$productId, today=$currentDate, currentCount=$currentCount, maxCount=$maxShowNum")

        // 如果当前次数已达上限，不展示
        if (maxShowNum > 0 && currentCount >= maxShowNum) {
            LOG.E("red_envelope", "今日展示次数已达上限")
            return false
        }

        // 增加计数并更新SharedPreferences
        SPHelperTemp.getInstance()?.setInt(key, currentCount + 1)

        return true
    }

    /**
     * 检查按广告定频展示条件
     * @param videoID 当前视频ID
     * @return 是否满足展示条件
     */
    private fun checkAdPeriodCondition(videoID: String?): Boolean {
        // Only target users qualify, and a null video id fails. When no video id is stored yet,
        // the check passes. Otherwise, both the stored click time must differ from
        // currentClickTime and the stored video id from this one. Example: the same click time
        // with a new video still fails.
        if (feedModeBean.is_target_user != true) {
            LOG.E("red_envelope", "非投放目标用户，不显示红包弹窗")
            return false
        }

        val toufangClickTime = SPHelperTemp.getInstance()
            ?.getString("toufang_clicktime_red_envelope", null)

        if (videoID == null) {
            return false
        }
        // 获取上次展示的视频ID
        val localVideoID = SPHelperTemp.getInstance()
            ?.getString("red_envelope_video_id", null)
        LOG.E("red_envelope", "localVideoID=$localVideoID")
        // 情况1: 本地视频ID为空，说明未展示过，可以展示
        if (localVideoID.isNullOrEmpty()) {
            LOG.E("red_envelope", "localVideoID.isNullOrEmpty()")
            return true
        }
        // 情况2: 本地视频ID不为空，投放点击时间和视频ID都与上次不同时才可展示
        return toufangClickTime != currentClickTime && localVideoID != videoID
    }

    /**
     * 如果默认档位的 tierId 和上一次保存的不一样，
     * 清除保存的折扣倒计时
     */
    private fun checkPlayerDiscountCountdown() {
        // Compares the default tier's id with the id saved by startPlayerDiscountCountdown. Any
        // difference, including exactly one side being null, clears the saved countdown; equal
        // ids, both null included, keep it.
        val lastTierId = CheckOutKVStorage.getPlayerCheckoutDiscountLastTierId()
        val latestTierId = feedModeBean.defaultProduct?.second?.tierId()
        if (latestTierId != lastTierId) {
            CheckOutKVStorage.clearPlayerCheckoutDiscountCountdown()
        }
    }

    /**
     * 检查当前视频是否满足展示条件
     * 根据 show_period 的不同类型使用不同的检查方式
     * 1.默认配置或按广告定频：必须满足投放的目标用户
     * 2.按天定频：受每日展示次数限制
     * @return 是否可以展示
     */
    private fun checkShowPeriodCondition(config: SurpriseRedEnvelopeV2, videoID: String): Boolean {
        // is_default takes precedence over show_period, and a missing product_id is counted under
        // "default".
        val showPeriod = config.show_period
        val maxShowNum = config.show_num
        val productId = config.product_id ?: "default"

        when {
            // 默认配置或按广告定频展示
            config.is_default || showPeriod == "ad" -> {
                return checkAdPeriodCondition(videoID)
            }

            showPeriod == "day" -> {
                return checkDayPeriodCondition(productId, maxShowNum)
            }

            else -> {
                // 未知的展示周期类型，不展示
                LOG.E("red_envelope", "未知的展示周期类型: $showPeriod")
                return false
            }
        }
    }

    /**
     * 获取当前日期字符串（格式：yyyy-MM-dd）
     */
    private fun getCurrentDateString(): String {
        // Calendar.MONTH is zero-based, so 1 is added, and both parts are zero-padded: month index
        // 2 and day 5 give "-03-05". Calendar.getInstance uses the device's default time zone, so
        // the daily key changes at local midnight.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
        val day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
        return "$year-$month-$day"
    }

    /**
     * 检查是否可以展示红包弹窗，返回true的时候展示红包
     */
    private fun isShowRedEnvelope(videoID: String): Boolean {
        // The gates run in order and stop at the first failure: membership layout only, then a V2
        // config with is_show true, then the price condition, then the show-period rule. The day
        // rule increments its counter when it passes, so keeping it last means earlier failures do
        // not use up a showing.
        if (isNormalCheckout) {
            LOG.E("red_envelope", "收银台类型不支持非会员，不显示红包弹窗")
            return false
        }

        // 检查新配置是否存在
        val playerSurpriseRedEnvelopeV2 = feedModeBean.player_surprise_red_envelope_V2
        if (playerSurpriseRedEnvelopeV2?.is_show != true) {
            LOG.E("red_envelope", "新配置不存在或is_show=false，不显示红包弹窗")
            return false
        }

        // 检查连续订阅条件
        if (!checkRedEnvelopePriceCondition()) {
            LOG.E("red_envelope", "连续订阅价格条件不满足，不显示红包弹窗")
            return false
        }

        // 检查展示周期条件
        if (!checkShowPeriodCondition(playerSurpriseRedEnvelopeV2,videoID)) {
            LOG.E("red_envelope", "展示周期条件不满足，不显示红包弹窗")
            return false
        }

        return true
    }

    override fun getPageName(): String = "收银台"

    override fun getPageType(): String = "cashier"

    /**
     * 平滑滚动，使指定位置的 item 居中
     *
     * @param position 目标 item 的位置
     */
    fun smoothScrollToCenter(position: Int) {
        // Overrides the scroller's distance so that the target's centre lands on the list's
        // centre, ignoring snapPreference. Example: width 1080, target left 700 and target width
        // 300 give a centre of 850 and dx = 540 − 850 = −310. runCatching also covers recyclerView
        // not yet being initialised.
        runCatching {
            val smoothScroller = object : LinearSmoothScroller(context) {
                override fun calculateDxToMakeVisible(view: View?, snapPreference: Int): Int {
                    val containerWidth = recyclerView.width
                    val viewCenter = (view?.left ?: 0) + (view?.width ?: 0) / 2
                    return (containerWidth / 2 - viewCenter)
                }
            }
            smoothScroller.targetPosition = position
            recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
        }
    }

    /**
     * Sends the same close fields from both close paths, the button and a cancel.
     */
    private fun trackCloseClicked() {
        mViewTrack.doTrackEvent("click_cashier_content", JSONObject().apply {
            putIfAbsent("position", "关闭")
            putIfAbsent("cashierpanel_type", if (isNormalCheckout) "充值" else "仅会员")
            feedModeBean.videoModel?.appendVideoInfo(this)
            putIfAbsent("content", "关闭")
            putIfAbsent("cashier_id", feedModeBean.id)
        })
    }

    /**
     * sub_number is one-based: position 0 is reported as 1.
     */
    fun trackItemExposure(
        feedModeItemBean: FeedModeItemBean,
        position: Int
    ) {
        mViewTrack.doTrackEvent("get_cashier_content", JSONObject().apply {
            putIfAbsent("position", "收银台档位")
            putIfAbsent("cashierpanel_type", if (isNormalCheckout) "充值" else "仅会员")
            feedModeBean.videoModel?.appendVideoInfo(this)
            putIfAbsent("sub_number", position + 1)
            putIfAbsent("order_type", feedModeItemBean.toOrderType())
            putIfAbsent("recharge_amount", feedModeItemBean.toReChargeAmount())
            putIfAbsent("is_continuous_vip", feedModeItemBean.toIsContinuousVip())
            putIfAbsent("cashier_id", feedModeBean.id)
        })
    }

    private fun trackItemClicked(
        feedModeItemBean: FeedModeItemBean,
        position: Int
    ) {
        mViewTrack.doTrackEvent("click_cashier_content", JSONObject().apply {
            putIfAbsent("position", "收银台档位")
            putIfAbsent("cashierpanel_type", if (isNormalCheckout) "充值" else "仅会员")
            feedModeBean.videoModel?.appendVideoInfo(this)
            putIfAbsent("sub_number", position + 1)
            putIfAbsent("order_type", feedModeItemBean.toOrderType())
            putIfAbsent("recharge_amount", feedModeItemBean.toReChargeAmount())
            putIfAbsent("is_continuous_vip", feedModeItemBean.toIsContinuousVip())
            putIfAbsent("content", "¥${feedModeItemBean.toReChargeAmount()}")
            // The pay type is reported as "weixin" for "wechat" and as "alipay" for any other
            // value, including null.
            if (viewModel.payType.value == "wechat") {
                putIfAbsent("pay_type", "weixin")
            } else {
                putIfAbsent("pay_type", "alipay")
            }
            putIfAbsent("cashier_id", feedModeBean.id)
        })
    }

    /**
     * Runs before onBtnClick, so a tap is tracked even when no tier is selected and nothing is
     * paid. In that case pay_level is the string "null" and the order fields are null; juji_amt
     * likewise becomes "null" when there is no video model.
     */
    private fun trackPayBtnClicked(
        feedModeItemBean: FeedModeItemBean?,
        btnText: String
    ) {
        mViewTrack.doTrackEvent("click_cashier_content", JSONObject().apply {
            putIfAbsent("position", "确认支付")
            putIfAbsent("cashierpanel_type", if (isNormalCheckout) "充值" else "仅会员")
            feedModeBean.videoModel?.appendVideoInfo(this)
            putIfAbsent("content", btnText)
            putIfAbsent("cashier_id", feedModeBean.id)
            putIfAbsent("juji_amt", feedModeBean.videoModel?.price.toString())
            putIfAbsent("yingbi_balance", totalAmount)
            putIfAbsent("pay_level", feedModeItemBean?.toName().toString())
            if (viewModel.payType.value == "wechat") {
                putIfAbsent("pay_type", "weixin")
            } else {
                putIfAbsent("pay_type", "alipay")
            }
            putIfAbsent("order_type", feedModeItemBean?.toOrderType())
            putIfAbsent("is_continuous_vip", feedModeItemBean?.toIsContinuousVip())
        })
    }
}

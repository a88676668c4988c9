/*
 * Runs a payment checkout for an episode through an invisible FrameLayout fragment. It opens
 * CheckoutDialogFragment as a child, shares its CheckoutNormalViewModel with that panel, and
 * reacts to the CheckoutEvent stream the view model emits. A selection event records the chosen
 * item and its position. A successful payment dismisses every dialog, saves the pay type and
 * reports before the fragment removes itself; a failed payment may offer a
 * RetentionCancelPayDialog to VIP cashiers and reports the error. When the panel's closing lambda
 * runs, the fragment tries a video-unlock offer, then a VIP, recharge or buy-all benefit dialog,
 * each gated by a DailyLimitManager, and otherwise removes itself through the private close().
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.FragmentBase
import com.torbedor.base.bean.appendVideoInfo
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.impl.pay.CheckoutEvent
import com.torbedor.shortplay.feed.impl.pay.OrderType
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.toIsContinuousVip
import com.torbedor.shortplay.feed.impl.player.bean.toOrderType
import com.torbedor.shortplay.feed.impl.player.bean.toReChargeAmount
import com.torbedor.shortplay.feed.impl.player.data.CheckOutKVStorage
import com.torbedor.shortplay.feed.impl.player.retention.DailyLimitManager
import com.torbedor.shortplay.feed.impl.player.retention.RetentionBenefitDialog
import com.torbedor.shortplay.feed.impl.player.retention.RetentionBenefitPayType
import com.torbedor.shortplay.feed.impl.player.retention.RetentionBenefitType
import com.torbedor.shortplay.feed.impl.player.retention.RetentionBenefitUiEvent
import com.torbedor.shortplay.feed.impl.player.retention.RetentionCancelPayDialog
import com.torbedor.shortplay.feed.impl.player.retention.RetentionTriggerScene
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import com.torbedor.shortplay.feed.impl.player.reward.WatchAdUnlockDialogManager
import com.torbedor.shortplay.feed.impl.player.ui.vm.CheckoutNormalViewModel
import com.torbedor.shortplay.feed.impl.sls.PlayRechargeErrorTech
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The host passes callbacks here: success receives the OrderType of a paid order, close runs only
 * after the private close() has removed this fragment, and checkShowOperationDialog returning true
 * stops the fragment from closing when the video-unlock dialog is dismissed.
 */
class CheckoutFragment(
    val feedModeBean: FeedModeBean,
    val totalAmount: String, // 总价
    val episodesViewModel: EpisodesDetailsFeedViewModel? = null,
    val success: (orderType: OrderType) -> Unit,
    val close: () -> Unit,
    val checkShowOperationDialog: (() -> Boolean)? = null, // 检查是否可以展示运营弹窗
) : FragmentBase() {

    /**
     * The system re-creates a checkout that was open (a rotation, a restored process) through
     * this constructor. The episode page's callbacks went with the old instance, so such a
     * checkout leaves in [onCreate], before its views or panel are made; the episode page opens
     * a new one.
     */
    constructor() : this(FeedModeBean(""), "0", success = {}, close = {})

    /**
     * Scoped to this fragment and handed to CheckoutDialogFragment, so the panel and this host see
     * the same payType, playId and checkoutEvent.
     */
    private val viewModel: CheckoutNormalViewModel by viewModels()

    private var checkoutDialogFragment: CheckoutDialogFragment? = null
    /**
     * Set by CheckoutEvent.SelectItem. The retry in the pay-fail dialog and both reports read it,
     * and with no selection yet the retry does nothing and the report fields are null.
     */
    private var selectItem: FeedModeItemBean? = null
    private var selectPosition: Int = 0
    /**
     * Kept so that a pay success, a retry or a video unlock can dismiss it. checkShowPayFailDialog
     * also reads isShowing so that two retention dialogs never stack.
     */
    private var retentionBenefitDialog: RetentionBenefitDialog? = null // 挽留弹框
    private var retentionCancelPayDialog: RetentionCancelPayDialog? = null // 挽留取消支付弹框
    /**
     * Created lazily in canShowRetentionDialog, because the limit comes from retention_conf, which
     * may be absent.
     */
    private var dailyLimitManager: DailyLimitManager? = null
    /**
     * Created in onViewCreated. While it is null, canShowVideoUnlockRetentionDialog returns false.
     */
    private var videoUnlockDailyLimitManager: DailyLimitManager? = null // 视频解锁挽留频控管理器
    private val TAG = "CheckoutFragment"

    // 记录挽留福利类型
    private var retentionBenefitType: RetentionBenefitType? = null

    // 标记是否是挽留弹窗触发的支付（用于支付失败时不弹挽留取消支付弹窗）
    private var isFromRetentionDialog: Boolean = false

    /**
     * 检查是否可以展示挽留弹窗
     * 优先级：会员 > 充值 > 全购
     *
     * @return 是否可以展示
     */
    private fun canShowRetentionDialog(): Boolean {
        // Without retention_conf no benefit dialog exists and retentionBenefitType is left
        // unchanged.
        val retentionConf = feedModeBean.retention_conf ?: return false

        // 检查频控
        if (dailyLimitManager == null) {
            dailyLimitManager = DailyLimitManager(requireContext(), retentionConf.show_limit)
        }

        // A null manager or a refusal both count as "limit reached". The call is recorded only
        // after a dialog is actually shown, in checkShowRetentionDialog.
        if (dailyLimitManager?.canCallMethod() != true) {
            return false
        }

        val firstRetention = retentionConf.first_retention

        // 优先级：会员 > 充值 > 全购
        if (firstRetention?.privilege_retention != null) {
            // The first present branch wins and its type is stored for the dialog constructor. For
            // example, a config with both recharge_retention and all_buy_retention yields
            // RECHARGE.
            retentionBenefitType = RetentionBenefitType.VIP
            return true
        }

        if (firstRetention?.recharge_retention != null) {
            retentionBenefitType = RetentionBenefitType.RECHARGE
            return true
        }

        if (firstRetention?.all_buy_retention != null) {
            retentionBenefitType = RetentionBenefitType.ALLBUY
            return true
        }


        return false
    }

    /**
     * 检查是否可以展示视频解锁专属挽留弹窗
     * @return 是否可以展示
     */
    private fun canShowVideoUnlockRetentionDialog(): Boolean {
        // A null manager, meaning onViewCreated has not run yet, gives false here.
        val canShow = videoUnlockDailyLimitManager?.canCallMethod() == true
        LOG.D(TAG, "视频解锁挽留弹窗是否还有剩余次数: $canShow")
        if (!canShow) {
            return false
        }
        // 判断是否还有可领奖的档位
        val isCurrentRewardId =
            VideoUnlockProgressHelper.hasAvailableRetentionReward(
                feedModeBean,
                VideoUnlockProgressHelper.Scene.RETENTION_IN_CHARGE
            )

        LOG.D(TAG, "视频解锁挽留弹窗是否还有领奖的档位: $isCurrentRewardId")
        if (!isCurrentRewardId) {
            return false
        }

        // 检查挽留场景配置
        val scenes = feedModeBean.retention_conf?.scene
        // A null scene list also gives false, so the offer needs an explicit CLOSE_RECHARGE entry.
        // The log below fires only when a list exists without it.
        val isEnough = scenes?.contains(RetentionTriggerScene.CLOSE_RECHARGE.value) == true
        if (scenes != null && !isEnough) {
            LOG.D(TAG, "未配置该场景下挽留弹窗,不展示: $scenes")
        }
        return isEnough
    }


    /**
     * 支付失败后弹出挽留取消支付弹窗
     * @param orderId 订单ID
     */
    private fun checkShowPayFailDialog(orderId: String) {
        // The cancel-pay retention applies only to cashier_type "vip"; every other cashier just
        // gets the toast and reports.
        if (feedModeBean.cashier_type != "vip") return
        // 如果挽留福利弹窗正在显示，不显示挽留取消支付弹窗
        retentionBenefitDialog?.let { dialog ->
            if (dialog.isShowing) {

                return
            }
        }

        // 如果是挽留弹窗触发的支付，失败后不弹出挽留取消支付弹窗
        if (isFromRetentionDialog) {

            // The flag is consumed here, so only the first failure after a retention-triggered
            // payment is skipped and a later failure can show the dialog.
            isFromRetentionDialog = false
            return
        }

        // Without an order id there is nothing for the dialog to refer to.
        if (orderId.isEmpty()) {

            return
        }

        // 创建并显示挽留取消支付弹窗
        retentionCancelPayDialog = RetentionCancelPayDialog(
            requireContext(),
            object : RetentionBenefitUiEvent {
                override fun onClose() {}
                // The chosen payType is ignored. The retry reuses the current viewModel.payType
                // and the selected item, tagged "play_cashier_id_" plus the cashier id, so id "7"
                // gives "play_cashier_id_7".
                override fun onPay(payType: RetentionBenefitPayType) {
                    // 重新发起订单支付
                    selectItem?.let { selectItem ->
                        viewModel.postOrderAndPay(
                            feedModeBean,
                            selectItem,
                            "play_cashier_id_${feedModeBean.id}"
                        )
                    }
                }
            },
            feedModeBean,
            checkoutDialogFragment?.getMViewTrack(),
            orderId, selectItem, selectPosition,
            if(viewModel.payType.value == "wechat") RetentionBenefitPayType.WECHAT else RetentionBenefitPayType.ALIPAY
        ).apply {
            show()
        }
    }

    // 点击挽留弹窗立即解锁后，关闭挽留弹窗,播放视频、关闭收银台
    private fun handleWatchVideoFromRetention() {
        // All three checkout dialogs are dismissed before the ad starts. Each call is null-safe,
        // so dialogs that were never created are skipped.
        checkoutDialogFragment?.dismiss()
        retentionBenefitDialog?.dismiss()
        retentionCancelPayDialog?.dismiss()
        // 获取广告信息并播放视频
        feedModeBean.videoModel?.let { videoModel ->
            LOG.D(TAG, "从挽留弹窗调用 episodesViewModel.unlockEpisodesByVideoUnlock 播放广告解锁")
            // With no episodesViewModel nothing plays and onAdClose never fires. The caller in
            // showVideoUnlockRetentionDialog closes the fragment itself anyway.
            episodesViewModel?.unlockEpisodesByVideoUnlock(
                videoModel = videoModel,
                feedModeBean = feedModeBean,
                isFromRetention = true,
                onAdClose = {
                    close()
                },
                viewTrack = mViewTrack,
                isFromCharge = true,
            )
        } ?: run {
            LOG.E(TAG, "feedModeBean.videoModel 为空，无法播放广告")
        }
    }

    /**
     * Runs when the panel invokes its closing lambda. The order is: close on success, then the
     * video-unlock offer, then the benefit dialog, and close when neither is available.
     */
    private fun checkShowRetentionDialog(isPaySuccess: Boolean = false) {
        // 支付成功时直接关闭，不进入挽留逻辑
        if (isPaySuccess) {
            close()
            return
        }

        // 优先展示视频解锁挽留弹窗
        if (canShowVideoUnlockRetentionDialog()) {
            // 使用视频解锁专属挽留弹窗
            showVideoUnlockRetentionDialog()
            return
        }
        // 普通挽留弹窗
        if (canShowRetentionDialog()) {
            // Errors thrown while building the dialog, including from the retentionBenefitType
            // assertion, are swallowed, and the field keeps its earlier value.
            runCatching {
                retentionBenefitDialog = RetentionBenefitDialog(
                    requireContext(),
                    this@CheckoutFragment,
                    retentionBenefitType!!,
                    object : RetentionBenefitUiEvent {
                        override fun onClose() {
                            this@CheckoutFragment.close()
                        }

                        override fun onPay(payType: RetentionBenefitPayType) {
                            when (payType) {
                                RetentionBenefitPayType.WECHAT -> {
                                    // The benefit dialog's choice overwrites the shared payType,
                                    // so the following order, the reports and the stored pay type
                                    // all use it.
                                    viewModel.payType.value = "wechat"
                                }

                                RetentionBenefitPayType.ALIPAY -> {
                                    viewModel.payType.value = "alipay"
                                }

                                else -> {}
                            }
                            // Posts the retention order rather than the selected item. The flag
                            // set next makes the next failure skip the cancel-pay dialog.
                            this@CheckoutFragment.viewModel.postRetentionOrderAndPay(feedModeBean)
                            // 标记为挽留弹窗触发的支付
                            isFromRetentionDialog = true
                        }
                    },
                    feedModeBean,
                    checkoutDialogFragment?.getMViewTrack(),
                    if(viewModel.payType.value == "wechat") RetentionBenefitPayType.WECHAT else RetentionBenefitPayType.ALIPAY
                )
            }
            retentionBenefitDialog?.let { dialog ->
                dialog.show()
                // The daily count rises only when a dialog was built and shown.
                dailyLimitManager?.recordCall()
            }
        } else {
            close()
        }
    }

    /**
     * Inside this class, a bare close() resolves to this function rather than the constructor
     * property, which is why the callback is called with explicit invoke. If parentFragmentManager
     * throws because the fragment is detached, runCatching swallows it, and the host callback is
     * skipped as well.
     */
    private fun close() {
        runCatching {
            parentFragmentManager.beginTransaction().remove(this@CheckoutFragment)
                .commitAllowingStateLoss()
            close.invoke()
        }
    }

    /**
     * Sends "get_toast_content" with window_name "支付失败" through the panel's view track. Nothing is
     * sent before the panel exists or when it has no track.
     */
    private fun reportPayFail(errorCode: String, errorMsg: String) {
        checkoutDialogFragment?.getMViewTrack()?.let { track ->
            (track as ITrackable).doTrackEvent("get_toast_content", JSONObject().run {
                putIfAbsent(
                    "cashierpanel_type",
                    if (feedModeBean.cashier_type == "normal") "充值" else "仅会员"
                )
                feedModeBean.videoModel?.let { videoModel ->
                    appendVideoInfo(videoModel, this)
                }
                // The position is zero-based, so the first tier reports sub_number 1.
                putIfAbsent("sub_number", selectPosition + 1)
                putIfAbsent("order_type", selectItem?.toOrderType())
                putIfAbsent("recharge_amount", selectItem?.toReChargeAmount())
                putIfAbsent("is_continuous_vip", selectItem?.toIsContinuousVip())
                putIfAbsent("window_name", "支付失败")
                // The stored "wechat" is reported as "weixin". Any other payType, null included,
                // is reported as "alipay".
                if (viewModel.payType.value == "wechat") {
                    putIfAbsent("pay_type", "weixin")
                } else {
                    putIfAbsent("pay_type", "alipay")
                }
                putIfAbsent("cashier_mode", feedModeBean.cashier_mode ?: "")
                putIfAbsent("err_code", errorCode)
                putIfAbsent("err_msg", errorMsg)
                putIfAbsent("cashier_id", feedModeBean.id)
                putIfAbsent("window_id", feedModeBean.id)
                this
            })
        }
    }

    /**
     * Sends the same payload as reportPayFail with window_name "支付成功" and no error fields. It is
     * called after close(), but checkoutDialogFragment is still set, so the track is still found.
     */
    private fun reportPaySuccess() {
        checkoutDialogFragment?.getMViewTrack()?.let { track ->
            (track as ITrackable).doTrackEvent("get_toast_content", JSONObject().run {
                putIfAbsent(
                    "cashierpanel_type",
                    if (feedModeBean.cashier_type == "normal") "充值" else "仅会员"
                )
                feedModeBean.videoModel?.let { videoModel ->
                    appendVideoInfo(videoModel, this)
                }
                putIfAbsent("sub_number", selectPosition + 1)
                putIfAbsent("order_type", selectItem?.toOrderType())
                putIfAbsent("recharge_amount", selectItem?.toReChargeAmount())
                putIfAbsent("is_continuous_vip", selectItem?.toIsContinuousVip())
                putIfAbsent("window_name", "支付成功")
                if (viewModel.payType.value == "wechat") {
                    putIfAbsent("pay_type", "weixin")
                } else {
                    putIfAbsent("pay_type", "alipay")
                }
                putIfAbsent("cashier_mode", feedModeBean.cashier_mode ?: "")
                putIfAbsent("cashier_id", feedModeBean.id)
                putIfAbsent("window_id", feedModeBean.id)
                this
            })
        }
    }

    /**
     * 显示视频解锁专属挽留弹窗
     */
    private fun showVideoUnlockRetentionDialog() {
        // 获取当前梯度的广告信息
        val gradient = feedModeBean.retention_conf?.first_retention?.gradient
        // The Triple falls back to zeros. With a gradient but no current ad item the result is (0,
        // 0, dateline_time), and with no gradient it is (0, 0, 0).
        val (videoCount, rewardAmount, dailyLevel) =
            gradient?.let { videoUnlock ->
                VideoUnlockProgressHelper.getCurrentVideoAdItem(
                    videoUnlock.video_ad_list,
                    VideoUnlockProgressHelper.Scene.RETENTION_IN_CHARGE
                )?.let { item ->
                    Triple(item.video_count, item.reward_amount, videoUnlock.dateline_time)
                } ?: Triple(0, 0, videoUnlock.dateline_time)
            } ?: Triple(0, 0, 0)

        // 记录频控
        videoUnlockDailyLimitManager?.recordCall(DailyLimitManager.SCENE_RETENTION_UNLOCK_IN_CHARGE)

        // 设置 WatchAdUnlockDialogManager 的配置
        WatchAdUnlockDialogManager.getInstance().apply {
            // The settings are written onto a shared instance, so they must be set before
            // showDialog reads them.
            this.feedModeBean = this@CheckoutFragment.feedModeBean
            // target_count of the current play, or 0 when the view model, play id or page data is
            // missing.
            val totalCount =
                episodesViewModel?.getPlayInfoPageData(
                    this@CheckoutFragment.feedModeBean.videoModel?.collectionInfo?.playId ?: ""
                )?.target_count
                    ?: 0
            this.totalCount = totalCount
            setViewTrack(this@CheckoutFragment.mViewTrack)
            showDialog(
                videoCount,
                rewardAmount,
                { _ ->
                    // 点击"免费解锁"按钮，播放视频
                    this@CheckoutFragment.isFromRetentionDialog = true
                    // The flag marks this exit as retention-driven before the ad flow starts. The
                    // fragment then closes at once, without waiting for onAdClose.
                    handleWatchVideoFromRetention()
                    this@CheckoutFragment.close()
                },
                {
                    // 弹窗关闭后的回调
                    if (checkShowOperationDialog?.invoke() != true) {
                        this@CheckoutFragment.close()
                    }
                },
                true,
                5,
                false,
                dailyLevel
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance carries the no-op callbacks of the secondary constructor, so close()
        // here only removes the fragment.
        if (savedInstanceState != null) {
            close()
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // An empty host view: everything the user sees lives in CheckoutDialogFragment on
        // childFragmentManager.
        return FrameLayout(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化视频解锁挽留频控管理器
        val dailyLevel = feedModeBean.retention_conf?.show_limit ?: 0
        videoUnlockDailyLimitManager =
            DailyLimitManager(
                requireContext(),
                dailyLevel,
                DailyLimitManager.SCENE_RETENTION_UNLOCK_IN_CHARGE
            )
        // The shared view model needs the view track and play id before the panel, which uses it,
        // is created.
        viewModel.viewTrack = mViewTrack
        feedModeBean.videoModel?.let {
            it.collectionInfo?.let { collectionInfo ->
                collectionInfo.playId?.let { playId ->
                    viewModel.playId = playId
                }
            }
        }

        // The trailing lambda is the panel's closing hook, and it runs checkShowRetentionDialog
        // with isPaySuccess false. The success callback is also passed through to the panel.
        val checkoutDialogFragment =
            CheckoutDialogFragment(feedModeBean, totalAmount, viewModel, success) {
                checkShowRetentionDialog()
            }
        this@CheckoutFragment.checkoutDialogFragment = checkoutDialogFragment
        checkoutDialogFragment.show(childFragmentManager, "checkoutDialogFragment")

        // 收集订单事件
        lifecycleScope.launch {
            // Collecting in lifecycleScope stops the collection when this fragment is destroyed.
            viewModel.checkoutEvent.collect { event ->
                when (event) {
                    is CheckoutEvent.PaySuccess -> {
                        // 重置挽留弹窗支付标记
                        if (isFromRetentionDialog) {
                            isFromRetentionDialog = false
                        }
                        // On success every checkout dialog is dismissed first, so none stays above
                        // the player, and the host then hears the order type.
                        this@CheckoutFragment.checkoutDialogFragment?.dismissAllowingStateLoss()
                        retentionBenefitDialog?.let {
                            it.dismiss()
                        }
                        retentionCancelPayDialog?.let {
                            it.dismiss()
                        }
                        success.invoke(event.orderType)
                        viewModel.payType.value.let {
                            // Only a non-empty pay type is stored for later checkouts.
                            if(!it.isNullOrEmpty()){
                                CheckOutKVStorage.savePayType(it)
                            }
                        }
                        // The report is sent after removal. It depends only on
                        // checkoutDialogFragment and on fields that are still set.
                        close()
                        reportPaySuccess()
                    }

                    is CheckoutEvent.PayFail -> {

                        LOG.D(TAG, "order fail code:${event.code} msg:${event.msg} orderId:${event.orderId}")
                        // 支付失败，判断是否需要弹出挽留取消支付弹窗
                        checkShowPayFailDialog(event.orderId)
                        event.msg?.takeIf { it.isNotEmpty() }?.let {
                            ToastUtil.centerShow(it)
                        }
                        // 上报支付失败
                        reportPayFail(event.code, event.msg)

                        // SLS 错误上报：支付失败
                        PlayRechargeErrorTech(
                            errorCode = event.code ?: "9999",
                            errorMessage = event.msg ?: ""
                        ).report()
                    }

                    is CheckoutEvent.SelectItem -> {
                        selectItem = event.feedModeItemBean
                        selectPosition = event.position
                        // The panel receives the whole event, so its highlight follows the same
                        // position stored here.
                        this@CheckoutFragment.checkoutDialogFragment?.refreshSelectItem(selectItem = event)
                    }

                    // The event stream can carry null, which is ignored.
                    null -> {}
                }
            }
        }
    }

}

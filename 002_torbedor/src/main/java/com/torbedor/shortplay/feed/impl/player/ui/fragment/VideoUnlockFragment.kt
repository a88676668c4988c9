/*
 * Runs an episode unlock flow that has no visible UI of its own. On view creation it shows
 * VideoUnlockDialogFragment and then routes the user's choices into ad watching, retention dialogs
 * or a checkout. Ads go through viewModel.unlockEpisodesByVideoUnlock, and its callbacks either
 * close the page or, after a failed ad, re-run the retention checks. Closing the unlock dialog
 * tries the video retention offer first and the paid RetentionBenefitDialog second. Payments go
 * through checkoutViewModel, whose checkoutEvent flow is collected for success and failure, and
 * the page leaves through closeFragment, which removes it and invokes close.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.bytedance.playerkit.player.Player
import com.torbedor.base.FragmentBase
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.pay.CheckoutEvent
import com.torbedor.shortplay.feed.impl.pay.OrderType
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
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
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.shortplay.feed.impl.sls.PlayRechargeErrorTech
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 视频解锁 Fragment
 * 不显示 UI，只负责展示 VideoUnlockDialogFragment 及挽留弹窗，并处理看完视频和支付的回调
 *
 * 处理流程：
 * 1. onViewCreated 中展示 VideoUnlockDialogFragment
 * 2. 用户选择「观看视频解锁」-> 调用 unlockEpisodesByVideoUnlock 播放广告解锁
 * 3. 用户关闭 VideoUnlockDialogFragment -> 检查是否需要显示挽留弹窗
 * 4. 用户在 RetentionBenefitDialog 中点击支付（onPay 回调）-> 调用 checkoutViewModel.postRetentionOrderAndPay 处理支付
 * 5. 用户关闭「RetentionBenefitDialog」-> closeFragment() 关闭 Fragment
 * 6. 支付成功（PaySuccess）-> success 回调 + closeFragment()
 */
class VideoUnlockFragment(
    val feedModeBean: FeedModeBean,
    private val viewModel: EpisodesDetailsFeedViewModel?,
    private val videoModel: ExternalVideoModel?,
    val success: (OrderType) -> Unit,
    val close: () -> Unit
) : FragmentBase() {

    /**
     * The system re-creates a page that was open (a rotation, a restored process) through this
     * constructor. The episode page's view model and callbacks went with the old instance, so
     * such a page leaves in [onCreate], before its views or dialogs are made; the episode page
     * offers the unlock again.
     */
    constructor() : this(FeedModeBean(""), null, null, {}, {})

    private var isWatchVideoSuccess = false

    /**
     * These dialog references are kept so that handleWatchVideo, the PaySuccess branch and
     * onDestroyView can dismiss whichever dialogs are open; checkShowPayFailDialog also returns
     * early while retentionBenefitDialog is showing.
     */
    internal var videoUnlockDialogFragment: VideoUnlockDialogFragment? = null
    internal var retentionBenefitDialog: RetentionBenefitDialog? = null
    internal var retentionCancelPayDialog: RetentionCancelPayDialog? = null
    /**
     * Set only as a side effect of canShowPayRetentionDialog returning true, and read with !! in
     * showPayRetentionDialog, so that dialog depends on the check having run first.
     */
    private var retentionBenefitType: RetentionBenefitType? = null

    /**
     * Scoped to this fragment through viewModels(), so the order state and checkoutEvent flow live
     * as long as this page does.
     */
    private val checkoutViewModel by viewModels<CheckoutNormalViewModel>()

    /**
     * Both limiters are built in onViewCreated with the same show_limit but different scene keys,
     * so the video retention offer and the paid retention dialog count their displays separately;
     * while they are null, the can-show checks compare against true and fail.
     */
    private var dailyLimitManager: DailyLimitManager? = null
    private var checkoutDailyLimitManager: DailyLimitManager? =
        null

    /**
     * Set by the video retention offer's watch callback and reset at the start of
     * handleWatchVideo.
     */
    private var isFromRetentionDialog = false

    /**
     * Set when a payment starts from RetentionBenefitDialog; the next checkShowPayFailDialog
     * consumes it instead of showing a cancel-pay dialog, and PaySuccess clears it.
     */
    internal var isFromPayRetentionDialog = false

    private val TAG = "付费点会员激励视频"

    /**
     * 判断是否需要显示会员权益弹窗
     *
     * @param isFromUnlockFail 是否是激励视频失败触发的，默认为 false
     */
    private fun canShowPayRetentionDialog(isFromUnlockFail: Boolean = false): Boolean {
        // 0. 判断是否是激励视频失败触发的场景
        val requiredScene = if (isFromUnlockFail) {
            // A failed ad needs WATCH_AD_FAIL in the configured scenes, while closing the unlock
            // window needs CLOSE_UNLOCK_WINDOW.
            RetentionTriggerScene.WATCH_AD_FAIL.value
        } else {
            RetentionTriggerScene.CLOSE_UNLOCK_WINDOW.value
        }

        // 1. 判断是否配置了当前场景
        val scenes = feedModeBean.retention_conf?.scene
        // A null scene list counts as no restriction here, unlike
        // canShowVideoUnlockRetentionDialog; for example scenes = null passes this step but makes
        // the video offer check return false.
        if (scenes != null && !scenes.contains(requiredScene)) {
            LOG.I(
                TAG,
                "未配置该场景下挽留弹窗,不展示: $scenes"
            )
            return false
        }

        // 2. 判断是否有剩余展示次数
        val retentionConf = feedModeBean.retention_conf ?: return false
        // A null limiter, before onViewCreated or after onDestroyView, compares as not equal to
        // true and blocks the dialog.
        val canShow = checkoutDailyLimitManager?.canCallMethod() == true

        if (!canShow) return false

        // 3. 判断有没有可领取的权益（检查 FirstRetention 中是否有对应类型）
        val firstRetention = retentionConf.first_retention ?: return false
        // Benefit kinds are tried in the fixed order VIP, RECHARGE, ALLBUY, and the first non-null
        // one wins; a config with both recharge_retention and all_buy_retention gets RECHARGE.
        if (firstRetention.privilege_retention != null) {
            retentionBenefitType = RetentionBenefitType.VIP
            return true
        }
        if (firstRetention.recharge_retention != null) {
            retentionBenefitType = RetentionBenefitType.RECHARGE
            return true
        }
        if (firstRetention.all_buy_retention != null) {
            retentionBenefitType = RetentionBenefitType.ALLBUY
            return true
        }

        return false
    }

    /**
     * 是否可以显示挽留弹窗（通用）
     * - 剩余次数 + 可领奖的档位
     */
    private fun canShowRetentionDialog(): Boolean {
        val canCall = dailyLimitManager?.canCallMethod() == true
        LOG.I(TAG, "挽留弹窗是否还有剩余次数: $canCall")
        if (!canCall) {
            return false
        }
        // Both conditions must hold: remaining daily count from the limiter and at least one
        // reward tier reported by VideoUnlockProgressHelper.
        val canShow = VideoUnlockProgressHelper.hasAvailableRetentionReward(feedModeBean)
        LOG.I(TAG, "挽留弹窗是否还有领奖的档位: $canShow")
        return canShow
    }

    /**
     * 判断是否需要显示视频解锁挽留弹窗
     * 需要满足：次数限制 + 场景限制
     */
    private fun canShowVideoUnlockRetentionDialog(): Boolean {
        // 1. 判断次数限制
        if (!canShowRetentionDialog()) {
            return false
        }
        // 2. 判断场景限制
        val scenes = feedModeBean.retention_conf?.scene
        // Unlike the paid check, a missing scene list yields false here, so with no scene config
        // only the paid retention dialog can appear.
        val isConfigured = scenes?.contains(RetentionTriggerScene.CLOSE_UNLOCK_WINDOW.value) == true
        if (!isConfigured && scenes != null) {
            LOG.I(TAG, "未配置该场景下挽留弹窗,不展示: $scenes")
        }
        return isConfigured
    }

    /**
     * 支付失败时检查是否需要显示 RetentionCancelPayDialog
     */
    internal fun checkShowPayFailDialog(orderId: String) {
        // Only the "vip" cashier type gets a cancel-pay dialog; under other types a failure only
        // produces the toast and error report in observeCheckoutEvent.
        if (feedModeBean.cashier_type != "vip") return
        if (retentionBenefitDialog?.isShowing == true) return
        // A failure of a payment begun from RetentionBenefitDialog shows no cancel-pay dialog; the
        // flag is consumed, so the following failure can show it.
        if (isFromPayRetentionDialog) {
            isFromPayRetentionDialog = false
            return
        }
        if (orderId.isEmpty()) return

        val uiEvent = object : RetentionBenefitUiEvent {
            override fun onPay(payType: RetentionBenefitPayType) {
                // The payType passed to this callback is not forwarded; the new order uses
                // whatever checkoutViewModel.payType already holds.
                checkoutViewModel.postRetentionOrderAndPay(
                    feedModeBean, "gradient"
                )
            }

            override fun onClose() {}
        }
        // The dialog mirrors the current pay type: "wechat" selects WECHAT, and any other value,
        // including null, selects ALIPAY.
        retentionCancelPayDialog =
            if (checkoutViewModel.payType.value == "wechat") {
                RetentionCancelPayDialog(
                    this@VideoUnlockFragment.requireContext(),
                    uiEvent = uiEvent,
                    payBean = feedModeBean,
                    viewTrack = videoUnlockDialogFragment?.mViewTrack,
                    orderId = orderId,
                    payType = RetentionBenefitPayType.WECHAT,
                )
            } else {
                RetentionCancelPayDialog(
                    this@VideoUnlockFragment.requireContext(),
                    uiEvent = uiEvent,
                    payBean = feedModeBean,
                    viewTrack = videoUnlockDialogFragment?.mViewTrack,
                    orderId = orderId,
                    payType = RetentionBenefitPayType.ALIPAY,
                )
            }
        retentionCancelPayDialog?.show()
    }

    /**
     * 检查是否需要显示保留弹窗（用户关闭 VideoUnlockDialogFragment 或者激励视频播放有问题后调用）
     * 优先级：先判断是否需要显示视频解锁挽留弹窗，再判断是否需要显示 RetentionBenefitDialog（会员激励）
     *
     * @param isFromUnlockFail 是否是激励视频失败触发的，默认为 false
     */
    private fun checkShowRetentionDialog(isFromUnlockFail: Boolean = false) {
        // 优先级1: 判断是否满足 RetentionDialog 的次数和场景限制（为了提前判定好关闭激励视频弹窗后要展示的弹窗）
        if (!isFromUnlockFail && canShowVideoUnlockRetentionDialog()) {// 只要关闭视频激励弹窗则需要提前判定好要展示的弹窗，点击看视频不需要
            // The video retention offer has priority, but only when the unlock window was closed;
            // after a failed ad, only the paid dialog is considered.
            showVideoUnlockRetentionDialog()
            return
        }

        // 优先级2: 判断是否需要显示 RetentionBenefitDialog（会员激励）
        if (canShowPayRetentionDialog(isFromUnlockFail)) {
            showPayRetentionDialog()
            return
        }

        // 两个都不满足，关闭 Fragment
        closeFragment()
    }

    /**
     * 展示 RetentionCancelPayDialog，点击后重新观看视频
     */
    private fun checkShowVideoFailDialog() {
        if (retentionBenefitDialog?.isShowing == true) return
        if (isFromRetentionDialog) {// 挽留弹窗点击的看完视频,这里就不在需要展示RetentionCancelPayDialog
            isFromRetentionDialog = false
            return
        }
        val uiEvent = object : RetentionBenefitUiEvent {
            override fun onPay(payType: RetentionBenefitPayType) {
               handleWatchVideo()
            }
            override fun onClose() {}
        }
        this@VideoUnlockFragment.let {
            retentionCancelPayDialog = RetentionCancelPayDialog(
                it.requireContext(),
                uiEvent = uiEvent,
                payBean = feedModeBean,
                viewTrack = videoUnlockDialogFragment?.mViewTrack,
                orderId = "",
                payType = RetentionBenefitPayType.ALIPAY,
            )
        }
        retentionCancelPayDialog?.show()
    }

    /**
     * 关闭 Fragment
     */
    internal fun closeFragment() {
        // Removal uses commitAllowingStateLoss because ad and payment callbacks can arrive after
        // state is saved; any throw, such as parentFragmentManager on a detached fragment, is
        // swallowed, and close is then not invoked.
        try {
            this.parentFragmentManager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
            close.invoke()
        } catch (e: Throwable) {
        }
    }

    /**
     * Dismisses all dialogs so none sits above the ad, then hands the unlock to viewModel: success
     * closes the page, failure goes to handleWatchVideoFail, and onAdClose closes it.
     */
    private fun handleWatchVideo() {
        // 重置
        if (this.isFromRetentionDialog) this.isFromRetentionDialog = false
        // 关闭已有的弹窗
        videoUnlockDialogFragment?.dismissAllowingStateLoss()
        retentionBenefitDialog?.dismiss()
        retentionCancelPayDialog?.dismiss()
        videoModel?.let {
            LOG.D(TAG, "调用 viewModel.unlockEpisodesByVideoUnlock 播放广告解锁")
            // If viewModel is null, this let block yields null, so the elvis branch below also
            // runs, logging the error and closing the page.
            viewModel?.unlockEpisodesByVideoUnlock(
                videoModel = it,
                feedModeBean = feedModeBean,
                unlockResult = { isSuccess ->
                    if (!isSuccess) {// 播放广告失败，重新弹窗
                        handleWatchVideoFail()
                    } else {
                        // 播放广告成功，设置标记，然后关闭 Fragment
                        this.isWatchVideoSuccess = true
                        closeFragment()
                    }
                },
                onAdClose = {// 播放广告直接失败，关闭
                    closeFragment()
                },
                viewTrack = mViewTrack
            )
        } ?: run {
            LOG.E(TAG, "videoModel 为空，无法播放广告")
            closeFragment()
        }
    }

    private fun handleWatchVideoFail() {
        LOG.D(TAG, "观看视频失败")
        // Runs in lifecycleScope, so a pending check is dropped if the fragment is destroyed;
        // after 600 ms it runs the retention check in ad-failure mode, which skips the video
        // offer.
        lifecycleScope.launch {
            delay(600)
            checkShowRetentionDialog(true)
        }
    }

    /**
     * Unlike handleWatchVideo, passes no unlockResult and closes the page right after starting the
     * ad without waiting for its outcome; onAdClose can later call closeFragment again.
     */
    private fun handleWatchVideoFromRetention() {
        // 关闭已有的弹窗
        videoUnlockDialogFragment?.dismissAllowingStateLoss()
        retentionBenefitDialog?.dismiss()
        retentionCancelPayDialog?.dismiss()
        videoModel?.let {
            LOG.D(TAG, "从挽留弹窗调用 viewModel.unlockEpisodesByVideoUnlock 播放广告解锁")
            viewModel?.unlockEpisodesByVideoUnlock(
                videoModel = it,
                feedModeBean = feedModeBean,
                isFromRetention = true,// 从挽留弹窗观看视频解锁
                onAdClose = {// 播放广告直接失败，关闭
                    closeFragment()
                },
                viewTrack = mViewTrack
            )
        } ?: run {
            LOG.E(TAG, "videoModel 为空，无法播放广告")
        }
        this.isWatchVideoSuccess = true
        closeFragment()
    }

    /**
     * 监听 checkoutEvent 支付结果
     */
    private fun observeCheckoutEvent() {
        lifecycleScope.launch {
            // Started once from onViewCreated and collected for the fragment's lifecycleScope
            // lifetime.
            checkoutViewModel.checkoutEvent.collect { event ->
                when (event) {
                    is CheckoutEvent.PaySuccess -> {
                        /** 付费会员激励弹窗点击进入的支付 **/
                        if (this@VideoUnlockFragment.isFromPayRetentionDialog) {
                            this@VideoUnlockFragment.isFromPayRetentionDialog = false
                        }
                        // 关闭已有的弹窗
                        videoUnlockDialogFragment?.dismiss()
                        retentionBenefitDialog?.dismiss()
                        retentionCancelPayDialog?.dismiss()
                        // 保存支付方式
                        checkoutViewModel.payType.value?.takeIf { it.isNotEmpty() }?.let {
                            CheckOutKVStorage.savePayType(it)
                        }
                        LOG.D( TAG, "付费挽留弹窗支付成功: ${event.orderType}")
                        // success gets the event's order type before the page removes itself.
                        success.invoke(event.orderType)
                        closeFragment()
                    }

                    is CheckoutEvent.PayFail -> {
                        LOG.D( TAG, "付费挽留弹窗支付失败 code:${event.code} msg:${event.msg} orderId:${event.orderId}")
                        // Order matters: the fail dialog is checked first, then a non-empty msg is
                        // toasted, then an error report is sent in which a null code becomes
                        // "9999".
                        checkShowPayFailDialog(event.orderId)
                        val msg = event.msg.takeIf { it.isNotEmpty() }
                        if (msg != null) ToastUtil.centerShow(msg)
                        PlayRechargeErrorTech(event.code ?:"9999",event.msg?:"").report()
                    }

                    is CheckoutEvent.SelectItem -> {
                        // 不需要处理
                    }
                    // The flow can emit null, which is ignored.
                    null -> Unit
                }
            }
        }
    }

    /**
     * 暂停视频播放
     */
    private fun pauseVideo(){
        (parentFragment as? BaseFeedFragment<*>)?.videoSceneView?.pageView()?.let {
            // 对当前播放的视频进行暂停
            val player: Player? = it.player
            // Only a player in playback state is paused, but is_manual_pause is stored on the
            // block manager either way; without a BaseFeedFragment parent, nothing happens.
            if (player?.isInPlaybackState() == true) {
                player.pause()
            }
            it.blockManager.putData("is_manual_pause",true)
        }
    }

    /**
     * 显示付费挽留弹窗
     */
    private fun showPayRetentionDialog() {
        pauseVideo()
        // Any throw while building the dialog is swallowed, including a null retentionBenefitType
        // failing !!; the field then keeps its previous value.
        try {
            // 创建 RetentionBenefitDialog
            retentionBenefitDialog = RetentionBenefitDialog(
                context = this.requireContext(),
                lifecycleOwner = this,
                rewardType = retentionBenefitType!!,
                uiEvent = object : RetentionBenefitUiEvent {
                    override fun onClose() {
                        closeFragment()
                    }
                    override fun onPay(payType: RetentionBenefitPayType) {
                        when(payType){
                            // The chosen method is stored before ordering, so the order, a later
                            // cancel-pay dialog and the PaySuccess save all see it; other pay
                            // types leave it unchanged.
                            RetentionBenefitPayType.ALIPAY -> checkoutViewModel.payType.value = "alipay"
                            RetentionBenefitPayType.WECHAT -> checkoutViewModel.payType.value = "wechat"
                            else ->{}
                        }
                        checkoutViewModel.postRetentionOrderAndPay(
                            feedModeBean, "gradient"
                        )
                        this@VideoUnlockFragment.isFromPayRetentionDialog = true
                        LOG.D( TAG,"付费挽留弹窗点击支付: $payType")
                    }
                },
                payBean = feedModeBean,
                viewTrack = videoUnlockDialogFragment?.mViewTrack,
                payType = if (checkoutViewModel.payType.value == "wechat") {
                    RetentionBenefitPayType.WECHAT
                } else {
                    RetentionBenefitPayType.ALIPAY
                }
            )
        } catch (ignored: Throwable) {
        }
        retentionBenefitDialog?.let {
            it.show()
            // The paid-retention scene count is recorded only when a dialog actually exists to
            // show.
            checkoutDailyLimitManager?.recordCall(DailyLimitManager.SCENE_RETENTION_CHARGE_IN_UNLOCK)
        }
    }

    private fun showVideoUnlockRetentionDialog() {
        // 从 RetentionConf 中获取悬浮窗配置信息
        val gradient = feedModeBean.retention_conf
            ?.first_retention
            ?.gradient

        var videoCount = 0
        var rewardAmount = 0
        var datelineTime = 0
        // With no gradient, videoCount, rewardAmount and datelineTime all stay 0 and are passed to
        // the dialog as such.
        gradient?.let {
            // The ad tier is picked from video_ad_list for the RETENTION_IN_UNLOCK scene; a null
            // item gives 0 for both count and reward.
            val videoAdItem = VideoUnlockProgressHelper.getCurrentVideoAdItem(
                gradient.video_ad_list,
                VideoUnlockProgressHelper.Scene.RETENTION_IN_UNLOCK
            )
            videoCount = videoAdItem?.video_count ?: 0
            rewardAmount = videoAdItem?.reward_amount ?: 0
            datelineTime = gradient.dateline_time
        }
        // The display is counted before the dialog is shown, under the limiter's own scene key.
        dailyLimitManager?.recordCall(DailyLimitManager.SCENE_RETENTION_UNLOCK_IN_UNLOCK)
        // getInstance() returns a shared manager, so feedModeBean, totalCount and the view track
        // are overwritten for each showing.
        WatchAdUnlockDialogManager.getInstance().feedModeBean = feedModeBean
        val playId = feedModeBean.videoModel?.collectionInfo?.playId ?: ""
        WatchAdUnlockDialogManager.getInstance().totalCount = viewModel?.getPlayInfoPageData(playId)?.target_count ?: 0
        WatchAdUnlockDialogManager.getInstance().setViewTrack(mViewTrack)
        WatchAdUnlockDialogManager.getInstance().showDialog(
            videoCount,
            rewardAmount,
            { isSuccess ->
                isFromRetentionDialog = true
                handleWatchVideoFromRetention()
            },
            {
                closeFragment()
            },
            true,
            WatchAdUnlockDialogManager.RETENTION_TYPE_CLOSE_UNLOCK_DIALOG,
            false,
            datelineTime
        )
    }

    override fun getPageName(): String = "收银台"

    override fun getPageType(): String = "cashier"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            closeFragment()
            return
        }
        // 在 IO 线程中预加载 alias
        lifecycleScope.launch(Dispatchers.IO) {
            // The fetched alias is not used here; the call only runs ahead of time on the IO
            // dispatcher.
            CheckOutRepository.getAlias()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 直接返回根视图（fragment 本身作为容器）
        // 不显示任何 UI 内容，因为弹窗都是通过 Dialog 显示的（VideoUnlockDialogFragment、RetentionBenefitDialog）
        // fragment 本身作为容器存在，用于生命周期管理
        return FrameLayout(requireContext())
    }

    /**
     * A delayed check from handleWatchVideoFail can still run after this, since lifecycleScope
     * follows the fragment rather than its view; it then finds null limiters and closes the page.
     */
    override fun onDestroyView() {
        // 关闭已有的弹窗
        videoUnlockDialogFragment?.dismissAllowingStateLoss()
        videoUnlockDialogFragment = null
        retentionBenefitDialog?.dismiss()
        retentionBenefitDialog = null
        retentionCancelPayDialog?.dismiss()
        retentionCancelPayDialog = null
        dailyLimitManager = null
        checkoutDailyLimitManager = null
        retentionBenefitType = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing show_limit passes 0 to both limiters.
        val showLimit = feedModeBean.retention_conf?.show_limit ?: 0//挽留弹窗次数限制
        dailyLimitManager = DailyLimitManager(
            requireContext(), showLimit, DailyLimitManager.SCENE_RETENTION_UNLOCK_IN_UNLOCK
        )
        checkoutDailyLimitManager = DailyLimitManager(
            requireContext(), showLimit, DailyLimitManager.SCENE_RETENTION_CHARGE_IN_UNLOCK
        )

        // 注入 ViewTrack 并设置 playId
        checkoutViewModel.viewTrack = mViewTrack
        // The view track and playId are set before any order can be placed from the dialogs.
        checkoutViewModel.playId = feedModeBean.videoModel?.collectionInfo?.playId
        val playId = feedModeBean.videoModel?.collectionInfo?.playId ?: ""
        // This is 0 when viewModel is null or no play info exists for playId, and the same lookup
        // feeds WatchAdUnlockDialogManager.totalCount.
        val targetCount = viewModel?.getPlayInfoPageData(playId)?.target_count ?: 0

        val videoUnlockDialogFragment = VideoUnlockDialogFragment(
            feedModeBean, targetCount, videoModel?.collectionInfo?.order ?: 0, {
                LOG.D(TAG, "用户选择观看视频解锁")
                handleWatchVideo()
            }, {
                LOG.D(TAG, "用户关闭视频解锁弹窗")
                checkShowRetentionDialog()
            }
        )
        // It is shown in childFragmentManager, so it is tied to this fragment and goes when the
        // fragment is removed.
        videoUnlockDialogFragment.show(
            this@VideoUnlockFragment.childFragmentManager, "VideoUnlockDialogFragment"
        )
        // It is stored for later dismissal and so that the retention dialogs can reuse its
        // mViewTrack.
        this.videoUnlockDialogFragment = videoUnlockDialogFragment

        // 监听支付结果
        observeCheckoutEvent()
    }
}

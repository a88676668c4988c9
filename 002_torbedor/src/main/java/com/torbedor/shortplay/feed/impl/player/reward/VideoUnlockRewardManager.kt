/*
 * Runs a rewarded-video unlock flow from one shared singleton. startVideoUnlock picks a reward
 * tier and opens an ad through rewardAdPosManager, which reports back through Callback with an
 * "action" string that is routed to the handleAd* methods. Once an ad shows, a full-screen
 * intercept overlay goes on its activity; after the reward, tapping the overlay opens a continue
 * dialog that chains the next ad, or an extra "watch again" ad, through a transition activity.
 * When the tier's last reward arrives, the gift is claimed from the backend on a coroutine. The
 * claim result and the ad close are then combined into progress updates, callbacks and a toast.
 * The flow keeps its state in mutable fields (remainCount, isWatchAgain, watchAgainUsed,
 * isClaimPending, isVideoUnlockClosed), and release() resets nearly all of them at the end.
 */
package com.torbedor.shortplay.feed.impl.player.reward

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.cy.common.base.creative.IAdEntity
import com.cy.common.base.init.CYAdSDK
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.track.IViewTrack
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.view.ProgressDialog
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.feed.api.bean.VideoUnlock
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.retention.DailyLimitManager
import com.torbedor.shortplay.feed.impl.player.retention.RetentionTriggerScene
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 付费点会员激励视频管理类
 */
class VideoUnlockRewardManager {

    /**
     * Double-checked locking: the first read skips the lock once the instance exists, and the
     * second read inside synchronized makes sure only one instance is ever built.
     */
    companion object {
        /**
         * Volatile, so an instance published by one thread is seen fully built by others that take
         * the unlocked fast path.
         */
        @Volatile
        private var instance: VideoUnlockRewardManager? = null
        private const val TAG = "付费点会员激励视频"

        fun getInstance(): VideoUnlockRewardManager {
            return instance ?: synchronized(this) {
                instance ?: VideoUnlockRewardManager().also {
                    instance = it
                }
            }
        }
    }

    /**
     * Claim requests and toasts launch here; because the dispatcher is Main, the fields written
     * after the claim returns are changed on the main thread, the same thread the SDK callbacks
     * update.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Overlay placed over the ad activity's content by addView; the reference is dropped on ad
     * close and in release.
     */
    private var rewardAdInterceptView: RewardAdInterceptView? = null
    /**
     * Held weakly so that keeping the manager alive does not keep the finished ad activity alive;
     * it is captured in handleAdShow and used by handleContinueWatch to finish the running ad.
     */
    private var currentRewardAdActivityRef: WeakReference<Activity>? = null

    /**
     * These three are set by startVideoUnlock and reused for chained ads, the claim request and
     * the retention dialog; release clears them.
     */
    private var currentVideoModel: ExternalVideoModel? = null
    private var currentAdEntity: IAdEntity? = null
    private var currentFeedModeBean: FeedModeBean? = null
    /**
     * Filled from the claim result and read only when the result toast text is built.
     */
    var giftAmount: Int = 0
    var extraAmount: Int = 0
    /**
     * Number of ads still to watch in the current tier after the one playing. It is set to
     * video_count - 1 on a first start and lowered by showInterceptDialog. For example,
     * video_count 3 gives 2, then 1 and 0 after two continue dialogs, and the reward of the third
     * ad triggers the claim.
     */
    var remainCount: Int = 0
    /**
     * Becomes true in addInterceptView once remainCount is used up and an extra ad is allowed; it
     * switches the dialog to watch-again mode and the ad position to "VIDEO_AGAIN".
     */
    private var isWatchAgain: Boolean = false
    /**
     * Marks that the watch-again ad was started or its dialog was closed. handleAdReward waits for
     * it before claiming, and handleAdClose uses it to send the claim flagged isAgainFial.
     */
    private var watchAgainUsed: Boolean = false
    
    /** 是否从留存弹窗触发 */
    var isFromRetention: Boolean = false

    /** 是否正在显示挽留弹窗 */
    var isShowingRetentionDialog: Boolean = false

    /** 是否从付费点触发（用于区分场景，默认 false） */
    var isFromCharge: Boolean = false

    /** 是否成功领取激励视频奖励 */
    var isVideoUnlockRewardSuccess: Boolean = false

    /** 是否程序化关闭了当前实例，用于连续播放 */
    private var isProgrammaticClose: Boolean = false

    /** 领奖请求是否仍在进行中 */
    private var isClaimPending: Boolean = false

    /** 激励视频是否已关闭 */
    var isVideoUnlockClosed: Boolean = false

    /** 当前可获得集数 */
    var episodeCount: Int = 0

    /** 剧集总集数 */
    var totalCount: Int = 0

    /** 激励视频广告位管理 */
    var rewardAdPosManager: IAdPosManager? = null

    /** 观看广告解锁结果回调 */
    private var onUnlockCallback: ((ExternalVideoModel?, Boolean) -> Unit)? = null

    /** 广告展示回调 */
    private var onAdShowCallback: (() -> Unit)? = null
    
    /** 广告关闭回调 */
    private var onAdCloseCallback: (() -> Unit)? = null
    
    /** 广告奖励回调 */
    private var onAdRewardCallback: (() -> Unit)? = null
    
    /** 广告失败回调 */
    private var onAdFailCallback: (() -> Unit)? = null

    /** ViewTrack 引用 */
    private var viewTrackRef: WeakReference<IViewTrack>? = null

    /** 全屏loading，防止用户操作后等待广告时界面没反馈 */
    private var progressDialog: ProgressDialog? = null

    /**
     * 根据场景返回对应的进度 Scene：
     * - RETENTION_IN_CHARGE：从付费点的留存弹窗触发
     * - RETENTION_IN_UNLOCK：从解锁流程的留存弹窗触发
     * - UNLOCK：普通解锁流程
     */
    private fun getCurrentScene(): VideoUnlockProgressHelper.Scene {
        // Order matters: the charge check comes first, because isFromCharge without
        // isFromRetention still falls through to UNLOCK.
        return when {
            isFromRetention && isFromCharge -> VideoUnlockProgressHelper.Scene.RETENTION_IN_CHARGE
            isFromRetention -> VideoUnlockProgressHelper.Scene.RETENTION_IN_UNLOCK
            else -> VideoUnlockProgressHelper.Scene.UNLOCK
        }
    }

    /**
     * 根据当前场景获取对应的 gradient 配置
     *
     * - 留存弹窗场景：取 feedModeBean.retention_conf.first_retention.gradient
     * - 普通解锁场景：取 feedModeBean.item_list[0].gradient
     *
     * @param feedModeBean 当前剧集的解锁配置
     * @return VideoUnlock，无配置时返回 null
     */
    private fun getCurrentGradient(feedModeBean: FeedModeBean? = currentFeedModeBean): VideoUnlock? {
        // Retention and normal unlock keep separate gradients, so every tier lookup, claim and
        // progress update in this class depends on isFromRetention being set before it runs.
        return if (isFromRetention) {
            feedModeBean?.retention_conf?.first_retention?.gradient
        } else {
            // getOrNull keeps an empty item_list from throwing; the lookup then yields null, like
            // a missing config.
            feedModeBean?.item_list?.getOrNull(0)?.gradient
        }
    }

    /**
     * 设置 ViewTrack
     */
    fun setViewTrack(viewTrack: IViewTrack?) {
        // The old weak reference is cleared before it is replaced, and a null argument leaves no
        // reference at all.
        this.viewTrackRef?.clear()
        this.viewTrackRef = if (viewTrack != null) WeakReference(viewTrack) else null
    }

    /**
     * 开启激励视频
     * 
     * @param isFromReten 是否从留存弹窗触发，默认 false
     * @param videoModel 当前视频模型
     * @param feedModeBean 播放配置
     * @param onAdShow 广告展示回调
     * @param onAdClose 广告关闭回调
     * @param onAdReward 广告奖励回调
     * @param onAdFail 广告失败回调
     * @param isFirst 是否首次打开
     * @param onUnlock 观看广告解锁结果回调
     * @param isFromChargeParam 是否从付费点触发，默认 false
     */
    fun startVideoUnlock(
        isFromReten: Boolean = false,
        videoModel: ExternalVideoModel,
        feedModeBean: FeedModeBean?,
        onAdShow: (() -> Unit)? = null,
        onAdClose: (() -> Unit)? = null,
        onAdReward: (() -> Unit)? = null,
        onAdFail: (() -> Unit)? = null,
        isFirst: Boolean? = true,
        onUnlock: ((ExternalVideoModel?, Boolean) -> Unit)? = null,
        isFromChargeParam: Boolean = false
    ) {
        // 初始化状态
        this.isFromRetention = isFromReten
        // These fields are overwritten on every call, including chained ones, which pass the
        // stored values back in so the scene stays the same.
        this.isFromCharge = isFromChargeParam
        this.currentVideoModel = videoModel
        this.currentFeedModeBean = feedModeBean
        // The current top activity both hosts the loading dialog and is handed to the ad SDK; on
        // chained calls this is whatever is on top after the transition activity.
        val currentActivity = ActivityStack.getInstance().topActivity

        // Only a first start (isFirst true) picks the tier and shows loading; a null isFirst
        // counts as not first. Chained calls pass false so remainCount and episodeCount keep their
        // values from the first tier.
        LOG.D(TAG, "准备打开激励视频，当前topActivity: $currentActivity")

        if (isFirst == true) {
            // 获取当前场景对应的gradient配置
            val gradient = getCurrentGradient(feedModeBean)
            val videoAdList = gradient?.video_ad_list
            val scene = getCurrentScene()
            // 查找当前可用的激励档位
            val currentVideoAdItem = VideoUnlockProgressHelper.getCurrentVideoAdItem(videoAdList, scene)

            // 如果没有可用的激励档位，则不显示弹窗
            if (currentVideoAdItem == null) {
                // Returning here happens before any callback is stored or ad requested, so the
                // caller gets no callback at all for this call.
                LOG.D(TAG, "已达到所有奖励上限，不显示弹窗")
                return
            }
            LOG.D(TAG, "isFromRetention=$isFromReten, ${VideoUnlockProgressHelper.getProgressDescription(videoAdList, scene)}")


            // 设置remainCount、episodeCount
            this.remainCount = currentVideoAdItem.video_count - 1
            this.episodeCount = currentVideoAdItem.reward_amount // 用于弹窗显示可获得集数

            // 显示全屏loading
            showLoading(currentActivity)
        }

        // 设置回调
        this.onAdShowCallback = onAdShow
        this.onAdCloseCallback = onAdClose
        this.onAdRewardCallback = onAdReward
        this.onAdFailCallback = onAdFail
        this.onUnlockCallback = onUnlock
        

        
        // 设置广告位并打开广告
        val pos = if (isFromReten) "CLOSE_RETAIN_POP_UP_INSPIRE" else if (isWatchAgain) "VIDEO_AGAIN" else "VIDEO_UNLOCK_CASHIER_AGAIN"
        rewardAdPosManager?.setPos(pos)
        // With a null rewardAdPosManager the setPos, transact and onAdShow calls are all skipped.
        rewardAdPosManager?.transact(
            callback = object : Callback {
                override fun onReply(reply: Bundle?, vararg obj: Any?) {
                    // The SDK reply is routed by its "action" string; the ad entity comes from the
                    // first extra argument and a safe cast turns a value of another type into
                    // null.
                    when (reply?.getString("action")) {
                        "ad_show" -> handleAdShow(feedModeBean)
                        "ad_reward" -> handleAdReward(obj[0] as? IAdEntity)
                        "ad_close" -> handleAdClose(obj[0] as? IAdEntity)
                        "ad_fail" -> handleAdFail()
                        "ad_over" -> handleAdOver()
                    }
                }

            }
        )

        // 展示广告
        rewardAdPosManager?.onAdShow(currentActivity, Bundle())
    }

    /**
     * 添加拦截View
     * @param currentActivity 当前激励视频所在的 Activity
     * @param feedModeBean 播放配置
     */
    private fun addInterceptView(currentActivity: Activity, feedModeBean: FeedModeBean?) {
        // 已经是再看一次的视频且没有剩余次数，不再添加拦截区域
        if (remainCount <= 0 && isWatchAgain) {
            // A watch-again ad with nothing left is the last ad of the flow, so no overlay and no
            // further dialog follow it.
            LOG.I(TAG, "addInterceptView不再添加，已经是再看一次的视频了:, isFromRetention=$isFromRetention,remainCount=$remainCount,isWatchAgain=$isWatchAgain")
            return
        }
        
        // The gradient comes from the stored feed config, which startVideoUnlock set to the same
        // bean that handleAdShow passes in.
        val currentGradient = getCurrentGradient()
        val enableExtraVideo = currentGradient?.enable_extra_video == true
        val shouldShowWatchAgain = shouldShowWatchAgain(feedModeBean)
        
        LOG.I(TAG, "addInterceptView是否启用再看一次: $enableExtraVideo, shouldShowWatchAgain=$shouldShowWatchAgain, isFromRetention=$isFromRetention, remainCount=$remainCount, isWatchAgain=$isWatchAgain")
        // 没有剩余次数了：只有启用了再看一次且剩余集数充足时，才进入再看一次并添加拦截区域
        if (remainCount <= 0 && !isWatchAgain) {
            // Watch-again needs both the config switch and enough remaining episodes, as computed
            // by shouldShowWatchAgain.
            if (!enableExtraVideo || !shouldShowWatchAgain) {
                LOG.I(TAG, "剩余观看次数已经看完，不再添加拦截区域\uFF08enableExtraVideo=$enableExtraVideo, shouldShowWatchAgain=$shouldShowWatchAgain\uFF09")
                return
            }
            LOG.I(TAG, "剩余观看次数已经看完，但是启用了再看一次且剩余集数充足，添加拦截区域currentActivity：$currentActivity")
            // Flipping the flag here, before the reward arrives, is what makes handleAdReward hold
            // back the claim and showInterceptDialog open the watch-again variant.
            isWatchAgain = true
        }

        // The overlay is added after a 700 ms delay, and addView checks the activity again because
        // it may have finished in that time.
        HandlerUtil.postDelay(700) {
            addView(currentActivity, feedModeBean)
        }

    }

    private fun addView(currentActivity: Activity?, feedModeBean: FeedModeBean?) {
        LOG.I(TAG, "add intercept currentActivity：$currentActivity")

        // isFinishing == false is also false for a null activity, so a missing activity skips the
        // whole block.
        if (currentActivity?.isFinishing == false && !currentActivity.isDestroyed) {

            val decorView = currentActivity.window.decorView
            // The overlay is only added when the content container is a FrameLayout, because the
            // MATCH_PARENT FrameLayout params below need one.
            val content = decorView.findViewById<View>(android.R.id.content) as? FrameLayout
            if (content != null) {
                // 先移除旧的拦截区域
                if (rewardAdInterceptView != null) {
                    // The previous overlay is removed first so that one content view never holds
                    // two overlays; removeView on a child that isn't in this container does
                    // nothing.
                    content.removeView(rewardAdInterceptView)
                }
                val rewardAdInterceptView = RewardAdInterceptView(currentActivity)
                rewardAdInterceptView.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                // 初始状态：拦截区域禁用，等待奖励回调后才启用
                rewardAdInterceptView.canIntercept = false

                // Taps only reach this handler once handleAdReward has set canIntercept, so the
                // user cannot leave early through the dialog before the reward.
                rewardAdInterceptView.onInterceptClick = {
                    // 展示观看广告退出挽留弹框
                    showInterceptDialog(feedModeBean)
                }
                this.rewardAdInterceptView = rewardAdInterceptView

                LOG.I(TAG,"添加拦截区域成功")
                content.addView(this.rewardAdInterceptView)
            }

        }
    }

    /**
     * 显示观看广告退出挽留弹窗
     */
    private fun showInterceptDialog(feedModeBean: FeedModeBean?) {
        // 弹窗展示的是扣减前的剩余次数
        val remainCount = this.remainCount
        // In watch-again mode remainCount is not lowered; instead the episode count shown is the
        // extra reward, which defaults to 1 when the config has none.
        if (isWatchAgain) {
            // 再看一次：可获得集数取配置的额外奖励集数
            episodeCount = if (isFromRetention) {
                feedModeBean?.retention_conf?.first_retention?.gradient?.extra_reward_amount ?: 1
            }else {
                feedModeBean?.item_list?.getOrNull(0)?.gradient?.extra_reward_amount ?: 1
            }
        } else {
            // 扣减剩余观看次数
            if (remainCount == 0) {
                // With no ads left and watch-again not active there is nothing to continue to, so
                // the tap shows no dialog.
                LOG.D(TAG, "剩余需要观看次数为0，不再需要弹连续看弹窗了")
                return
            }
            // The dialog gets the value before the decrement through the local copy. For example,
            // a field value of 2 shows 2 in the dialog and leaves 1 for the next ad.
            this.remainCount = remainCount - 1
        }

        // The dialog manager is a shared singleton, so its config fields are set right before
        // every showDialog call.
        WatchAdUnlockDialogManager.getInstance().feedModeBean = feedModeBean
        WatchAdUnlockDialogManager.getInstance().totalCount = totalCount
        WatchAdUnlockDialogManager.getInstance().currentOrder =
            currentVideoModel?.collectionInfo?.order ?: 0
        WatchAdUnlockDialogManager.getInstance().setViewTrack(viewTrackRef?.get())

        WatchAdUnlockDialogManager.getInstance().showDialog(
            remainCount,
            episodeCount,
            onContinueWatch = { isWatchAgain ->
                handleContinueWatch(isWatchAgain)
            },
            onClose = {
                if (isWatchAgain) {
                    // Declining the watch-again dialog also counts as used: the reward was held
                    // back in handleAdReward, and the following ad close then claims through the
                    // isAgainFial path.
                    watchAgainUsed = true
                }
                onAdCloseCallback?.invoke()
            },
            isFromRetention = isFromRetention,
            // 是否为再看一次
            _isWatchAgain =  isWatchAgain,
        )

    }

    /**
     * 处理观看广告按钮点击事件
     */
    private fun handleContinueWatch(isWatchAgain: Boolean) {
        // 关闭前一个激励视频后再开启下一个
        currentRewardAdActivityRef?.get()?.takeIf { !it.isFinishing }?.let { currentActivity ->
            isProgrammaticClose = true
            // isProgrammaticClose is set before the ad activity finishes so handleAdClose treats
            // the resulting close as part of a chain rather than a final close. If the ad activity
            // is gone or finishing, nothing is chained.
            BlackTransitionActivity.start(currentActivity) {
                currentActivity.finish()
                // Together with the transition activity this hides the gap between two ads;
                // handleAdShow finishes the transition activity once the next ad shows.
                currentActivity.overridePendingTransition(0, 0) // 消除关闭动画
                LOG.D(TAG, "关闭前一个激励视频: $currentActivity")

                // 延迟，避免闪屏
                HandlerUtil.postDelay(300) {
                    // The lambda parameter isWatchAgain shadows the field here; it is the dialog's
                    // answer about the ad being continued.
                    currentVideoModel?.let {
                        LOG.D(TAG, "开启下一个激励视频")
                        if (isWatchAgain){
                            // Setting this before the watch-again ad starts lets its reward pass
                            // the check in handleAdReward and start the claim.
                            watchAgainUsed = true
                        }

                        startVideoUnlock(
                            isFromRetention,
                            it,
                            currentFeedModeBean,
                            onAdShowCallback,
                            onAdCloseCallback,
                            onAdRewardCallback,
                            onAdFailCallback,
                            isFirst = false,
                            onUnlockCallback,
                            isFromChargeParam = isFromCharge
                        )
                    }
                }
            }
        }
    }

    /**
     * 挽留弹窗上继续观看，以留存场景重新开启激励视频
     */
    internal fun handleContinueWatchFromRetention() {
        // A restart with isFirst true recomputes the tier from the retention gradient and sets
        // remainCount again, while the stored callbacks and charge flag carry over.
        val videoModel = currentVideoModel
        if (videoModel != null) {
            LOG.D(TAG, "从挽留弹窗继续观看视频")

            startVideoUnlock(
                isFromReten = true,
                videoModel = videoModel,
                feedModeBean = currentFeedModeBean,
                onAdShow = onAdShowCallback,
                onAdClose = onAdCloseCallback,
                onAdReward = onAdRewardCallback,
                onAdFail = onAdFailCallback,
                isFirst = true,
                onUnlock = onUnlockCallback,
                isFromChargeParam = isFromCharge
            )
        }
    }

    // ==================== SDK回调 start ====================
    /**
     * 处理广告展示回调
     */
    private fun handleAdShow(feedModeBean: FeedModeBean?) {
        LOG.I(TAG, "handleAdShow")
        // Both flags are reset per ad, so results from a previous chained ad do not leak into this
        // one.
        this.isVideoUnlockRewardSuccess = false
        this.isVideoUnlockClosed = false
        // 全屏loading消失
        dismissLoading()
        // 关闭过渡页
        BlackTransitionActivity.finishIfExists()
        // The top activity at show time is taken to be the ad's activity; it is the one the
        // overlay covers and the one handleContinueWatch later finishes.
        val currentActivity = ActivityStack.getInstance().topActivity
        this.currentRewardAdActivityRef = WeakReference(currentActivity)
        addInterceptView(currentActivity, feedModeBean)
        this.onAdShowCallback?.invoke()

    }

    /**
     * 处理广告关闭回调
     */
    private fun handleAdClose(adEntity: IAdEntity?) {
        LOG.D(
            TAG,
            "handleAdClose: isVideoUnlockRewardSuccess=$isVideoUnlockRewardSuccess, watchAgainUsed=$watchAgainUsed, isProgrammaticClose=$isProgrammaticClose, isFromRetention=$isFromRetention"
        )
        // The close is recorded even while a claim is pending, so the claim coroutine can tell the
        // ad is gone and replay this method.
        dismissLoading()
        this.rewardAdInterceptView = null
        this.isVideoUnlockClosed = true
        this.currentAdEntity = adEntity
        // While a claim is pending, this returns; the coroutine in requestUnlockGiftReward calls
        // handleAdClose again after clearing isClaimPending.
        if (isClaimPending) {
            // The claim result handles this close once it arrives.
            return
        }

        if (isVideoUnlockRewardSuccess) {
            // 奖励成功：提示成功
            LOG.D(TAG, "handleAdClose: 奖励成功，提示成功")
            // The callback is read before checkUnlockEpisodesByAdReward because that method ends
            // in release(), which nulls every callback.
            val onAdClose = onAdCloseCallback
            checkUnlockEpisodesByAdReward()
            onAdClose?.invoke()

        } else if (watchAgainUsed) {
            // 再看一次看了，但是没有领取成功
            LOG.D(TAG, "handleAdClose: 这是再看一次观看未完成时")
            // Any close without a successful claim after watch-again was used sends the claim
            // flagged isAgainFial, which asks for no extra reward and shows the partial-failure
            // text.
            requestUnlockGiftReward(true)
        } else {
            if (isProgrammaticClose) {
                // 连续播放过程中的关闭
                LOG.D(TAG, "handleAdClose: 这是连续播放过程中的关闭，不提示:set isProgrammaticClose = false")
                // The flag is reset so only the close caused by handleContinueWatch is ignored;
                // the next close of the chained ad is handled normally.
                isProgrammaticClose = false
                return
            }
            // 最终关闭且奖励未成功：提示失败
            LOG.D(TAG, "handleAdClose: 这是最终关闭且奖励未成功，提示失败, isFromRetention=$isFromRetention")

            // 留存弹窗内观看失败时不重复触发留存，仅在首次观看失败时触发
            if (!isFromRetention && checkAndShowRetentionDialogForAdFail()) {
                return
            }

            LOG.D(TAG, "checkUnlockEpisodesByAdReward:22222=")
            // The callback is captured before release() clears it, as in the success branch above.
            val onAdClose = onAdCloseCallback
            checkUnlockEpisodesByAdReward()
            onAdClose?.invoke()
        }
    }

    /**
     * 处理广告奖励回调
     */
    private fun handleAdReward(adEntity: IAdEntity?) {
        // 全屏loading消失
        dismissLoading()
        // 启用拦截区域
        rewardAdInterceptView?.canIntercept = true
        // The entity is stored so the success report, and later fail reports and close handling,
        // refer to the same ad.
        this.currentAdEntity = adEntity
        // 给广告商确认：已奖励给用户
        CYAdSDK.reportRewardToYouSuccess(currentAdEntity, null)

        // Earlier ads in a tier (remainCount above 0) only enable the overlay; only the tier's
        // last reward can reach the claim below.
        val currentGradient = getCurrentGradient()
        val enableExtraVideo = currentGradient?.enable_extra_video == true
        // 剩余集数是否足以展示再看一次
        val shouldShowWatchAgain = shouldShowWatchAgain()
        LOG.I(TAG, "handleAdReward sdk奖励成功，是否启用再看一次: $enableExtraVideo, shouldShowWatchAgain=$shouldShowWatchAgain, isFromRetention=$isFromRetention")

        // remainCount == 0 时：
        // 1. isWatchAgain=true 且未使用再看一次：不领奖
        // 2. isWatchAgain=false 且启用再看一次、剩余集数充足：不领奖，等待用户再看一次
        // 3. 其余情况：发起领奖
        if (remainCount == 0) {
            // A watch-again offer is pending: the claim waits until the user takes it or closes
            // its dialog.
            if (isWatchAgain) {
                if (!watchAgainUsed) {
                    LOG.D(TAG, "档位解锁成功，还有再看一次弹窗，先不领奖")
                    return
                }
            } else if (enableExtraVideo && shouldShowWatchAgain) {
                LOG.D(TAG, "handleAdReward: enable_extra_video=true且剩余集数充足，不发起领奖，等待用户再看一次")
                return
            } else if (enableExtraVideo && !shouldShowWatchAgain) {
                LOG.D(TAG, "handleAdReward: enable_extra_video=true但剩余集数不足，直接领奖")
            }

            requestUnlockGiftReward()
        }



    }

    /**
     * 向后端发起领奖请求
     */
    private fun requestUnlockGiftReward(isAgainFial: Boolean = false) {
        // 获取当前场景对应的档位信息
        val currentGradient = getCurrentGradient()
        val videoAdList = currentGradient?.video_ad_list
        // The tier is looked up again at claim time; progress only moves after a successful claim,
        // so this finds the same tier that startVideoUnlock used.
        val currentVideoAdItem = VideoUnlockProgressHelper.getCurrentVideoAdItem(videoAdList, getCurrentScene())
        val targetSubGearId = currentVideoAdItem?.sub_id
        val targetGearId = currentFeedModeBean?.id
        // The retention id is sent only for retention claims; other claims send an empty string.
        val targetRetentionId = if (isFromRetention) {
            currentFeedModeBean?.retention_conf?.id
        }else {
            ""
        }
        // 领激励奖励
        val videoModel = this.currentVideoModel
        // The request runs on IO (inside requestUnlockGift) and the result fields are written back on
        // Main. `onAdRewardCallback` at the end is invoked at once, without waiting for the result.
        isClaimPending = true
        scope.launch {
            val result = VideoUnlockGiftRequest.requestUnlockGift(
                VideoUnlockGiftRequest.UnlockGiftRequestParam(
                    targetGearId,
                    targetSubGearId,
                    rewardType = if (isFromRetention) 2 else 1,
                    serialId = videoModel?.episodesPlayId,
                    retentionId = targetRetentionId,
                    extraReward = isWatchAgain && !isAgainFial,
                    episode_id = videoModel?.episodesOrder,
                )
            )
            // Cleared right after the request returns, so the handleAdClose replay below does not
            // return early again.
            isClaimPending = false

            // 更新奖励成功状态和解锁数量（从服务器返回的数据获取）
            isVideoUnlockRewardSuccess = result.isSuccess
            LOG.D(
                TAG,
                "发起领奖请求结果: isVideoUnlockRewardSuccess=$isVideoUnlockRewardSuccess，isAgainFial=$isAgainFial,hasUseWatchAgain=$isWatchAgain"
            )
            giftAmount = result.unlockNum
            extraAmount = result.extraUnlockNum
            LOG.D(TAG, "checkUnlockEpisodesByAdReward:33333=")
            // 广告已关闭，直接判定奖励结果并提示
            if (isAgainFial) {
                LOG.D(TAG, "checkUnlockEpisodesByAdReward:44444=")
                checkUnlockEpisodesByAdReward(isAgainFial)
            } else if (isVideoUnlockClosed) {
                handleAdClose(currentAdEntity)
            }
        }

        this.onAdRewardCallback?.invoke()
    }

    /**
     * 判断是否应该展示"再看一次"按钮
     * 
     * 判断逻辑：
     * 1. 计算当前集到剧结尾的剩余集数
     * 2. 如果剩余集数 > rewardAmount，返回 true，否则返回 false
     */
    private fun shouldShowWatchAgain(feedModeBean: FeedModeBean? = currentFeedModeBean): Boolean {
        // 1. 获取当前集序号
        val currentOrder = currentVideoModel?.collectionInfo?.order ?: 0

        // 2. 当前集观看激励视频的可获得集数，至少为1
        val rewardAmount = if (episodeCount > 0) episodeCount else 1
        // 总集数或当前集未知时，视为剩余集数充足
        val remainingEpisodes = if (totalCount > 0 && currentOrder > 0) {
            totalCount - currentOrder + 1
        } else {
            // An unknown total or order yields Int.MAX_VALUE, so the comparison below is always
            // true.
            Int.MAX_VALUE
        }

        val shouldShow = remainingEpisodes > rewardAmount

        LOG.I(
            TAG,
            "检查是否应该展示再看一次: currentOrder=$currentOrder, totalCount=$totalCount, remainingEpisodes=$remainingEpisodes, rewardAmount=$rewardAmount, shouldShow=$shouldShow"
        )

        return shouldShow
    }

    /**
     * 处理广告失败回调
     */
    private fun handleAdFail() {
        // 全屏loading消失
        dismissLoading()
        // A fixed toast is shown and the fail callback fires; the state stays in place.
        ToastUtil.centerShow("暂无广告视频可播，请稍后重试")
        this.onAdFailCallback?.invoke()
    }

    /**
     * 处理广告播放完毕回调
     */
    private fun handleAdOver() {
        // 全屏loading消失
        dismissLoading()
    }
    // ==================== SDK回调 end ====================

    /**
     * 根据领奖结果更新进度、回调并提示，最后重置状态
     */
    private fun checkUnlockEpisodesByAdReward(isAgainFial: Boolean = false) {
        // The text is built in steps: first the plain unlock text, then the isAgainFial and
        // watch-again variants; on a failed claim all of them are replaced below.
        var txt = "已为您限时解锁${giftAmount}集"

        if (isAgainFial) {
            // The base reward is still reported as unlocked here while the extra reward is
            // reported to the ad SDK as failed.
            txt = "已解锁${giftAmount}集；额外奖励解锁失败"
            // 额外奖励领取失败，给广告商上报
            CYAdSDK.reportRewardToYouFail(currentAdEntity, null)
        } else if (isWatchAgain) {
            // 根据服务器返回的数据生成提示文案
            txt = if (extraAmount != 0) {
                "基础解锁${giftAmount}集；额外奖励解锁${extraAmount}集"
            } else {
                "已为您限时解锁${giftAmount}集"
            }
        }

        LOG.D(TAG, "checkUnlockEpisodesByAdReward: isVideoUnlockRewardSuccess=$isVideoUnlockRewardSuccess，isAgainFial=$isAgainFial,hasUseWatchAgain=$isWatchAgain")
        LOG.D(TAG, "txt=$txt")
        if (isVideoUnlockRewardSuccess) {
            // 根据当前场景增加对应进度
            if (isFromRetention) {
                // Retention progress is counted per scene, so charge-retention and
                // unlock-retention tiers advance separately.
                val scene = getCurrentScene()
                currentFeedModeBean?.retention_conf?.first_retention?.gradient?.let { gradient ->
                    val hasMore = VideoUnlockProgressHelper.incrementRewardCount(gradient.video_ad_list, scene)
                    LOG.D(
                        TAG,
                        "handleAdReward: 奖励成功，${VideoUnlockProgressHelper.getProgressDescription(gradient.video_ad_list, scene)}，hasMore=$hasMore"
                    )
                }
            } else {
                currentFeedModeBean?.item_list?.getOrNull(0)?.gradient?.let { gradient ->
                    val hasMore = VideoUnlockProgressHelper.incrementRewardCount(gradient.video_ad_list)
                    LOG.D(
                        TAG,
                        "handleAdReward: 奖励成功，${VideoUnlockProgressHelper.getProgressDescription(gradient.video_ad_list)}，hasMore=$hasMore"
                    )
                    // 若配置了 unlock_after_show_vip：领奖次数达到间隔次数的整数倍时切换为会员状态，否则切换为解锁状态
                    if (gradient.unlock_after_show_vip) {
                        // The limit manager is built with the host context and unlock_count; the
                        // count is recorded first, so it already includes this claim when read.
                        val dailyLimitManager = DailyLimitManager(RePlugin.getHostContext(), gradient.unlock_count)
                        dailyLimitManager.recordCall(DailyLimitManager.SCENE_UNLOCK_COUNT)
                        val showCount = dailyLimitManager.getCurrentCount(DailyLimitManager.SCENE_UNLOCK_COUNT)
                        LOG.D(TAG, "领奖次数:$showCount,配置的间隔次数:${gradient.unlock_count}展示次数:$showCount")
                        // For example, with unlock_count 3, counts 3 and 6 switch to VIP and every
                        // other count switches to unlock; the unlock_count > 0 check keeps the
                        // modulo away from zero.
                        if (showCount > 0 && gradient.unlock_count > 0 && showCount % gradient.unlock_count == 0) {
                            // 下一次付费点主动弹会员半屏弹窗
                            LOG.D(TAG, "已满足单剧每解锁${gradient.unlock_count}次，下一次付费点主动弹会员半屏弹窗")
                            VideoUnlockProgressHelper.statusTransVip()
                        } else {
                            VideoUnlockProgressHelper.statusTransUnlock()
                        }
                    }
                }
            }

            // The unlock callback fires with true only here; every failure path passes false.
            this.onUnlockCallback?.invoke(currentVideoModel, true)

        } else {
            // This failure text replaces every text built above, including the watch-again
            // variants.
            txt = "未完成观看，解锁失败"
            // 给广告商上报
            LOG.D(TAG, "reportRewardToYouFail")
            CYAdSDK.reportRewardToYouFail(currentAdEntity, null)
            this.onUnlockCallback?.invoke(currentVideoModel, false)
        }


        // Toast 在主线程显示
        scope.launch(Dispatchers.Main) {
            // The toast is posted to Main.
            ToastUtil.centerShow(txt)
        }

        // release() clears all callbacks and state, so anything a caller needs from them must be
        // read before this method is called.
        release()
    }

    /**
     * 观看广告失败时检查并展示挽留弹窗
     *
     * @return true 表示已展示挽留弹窗，false 表示未配置或无可领奖档位
     */
    /**
     * Shows the ad-fail retention dialog again, for a page that comes back while it was up
     * (showDialog ignores the call when the dialog is still on screen).
     */
    fun showRetentionDialog(context: Context) {
        // Without a stored feed config there is nothing to show, so only the showing flag is
        // cleared.
        if (currentFeedModeBean == null) {
            isShowingRetentionDialog = false
            return
        }
        checkAndShowRetentionDialogForAdFail()
    }

    private fun checkAndShowRetentionDialogForAdFail(): Boolean {
        // Returns false when no flow is active, letting handleAdClose fall through to the normal
        // failure result.
        val feedModeBean = currentFeedModeBean ?: return false

        // 是否配置了观看广告失败场景
        val hasAdFailScene = feedModeBean.retention_conf?.scene
            ?.contains(RetentionTriggerScene.WATCH_AD_FAIL.value) == true
        if (!hasAdFailScene) {
            LOG.I(TAG, "未配置观看广告失败场景下的挽留弹窗,不展示")
            return false
        }
        // The retention video runs in the retention scene, so its tier is looked up there.
        val retentionScene = if (isFromCharge) VideoUnlockProgressHelper.Scene.RETENTION_IN_CHARGE else VideoUnlockProgressHelper.Scene.RETENTION_IN_UNLOCK
        if (!VideoUnlockProgressHelper.hasAvailableRetentionReward(feedModeBean, retentionScene)) {
            LOG.I(TAG, "挽留弹窗没有可领奖的档位,不展示")
            return false
        }

        // These defaults of 0 are passed to the dialog when the retention gradient or tier item is
        // missing.
        var videoCount = 0
        var unlockEpisodeCount = 0
        var countdownSeconds = 0
        var datelineFlag = 0
        feedModeBean.retention_conf?.first_retention?.gradient?.let { gradient ->
            VideoUnlockProgressHelper.getCurrentVideoAdItem(gradient.video_ad_list, retentionScene)?.let { item ->
                videoCount = item.video_count
                unlockEpisodeCount = item.reward_amount
            }
            countdownSeconds = gradient.dateline_time
            datelineFlag = gradient.dateline_flag
        }
        LOG.D(TAG, "显示观看广告失败的挽留弹窗: videoCount=$videoCount, unlockEpisodeCount=$unlockEpisodeCount, datelineFlag=$datelineFlag")
        // The flag is set before the delayed show and cleared by either dialog button, or below if
        // no usable activity is found.
        isShowingRetentionDialog = true

        // After 300 ms the top activity is read and checked inside the posted block, since the
        // closed ad may still be on top when this method runs.
        HandlerUtil.postDelay(300) {
            val topActivity = ActivityStack.getInstance().topActivity
            if (topActivity != null && !topActivity.isFinishing && !topActivity.isDestroyed) {
                WatchAdUnlockDialogManager.getInstance().feedModeBean = feedModeBean
                WatchAdUnlockDialogManager.getInstance().totalCount = totalCount
                WatchAdUnlockDialogManager.getInstance().currentOrder =
                    currentVideoModel?.collectionInfo?.order ?: 0
                WatchAdUnlockDialogManager.getInstance().setViewTrack(viewTrackRef?.get())

                // 仅当 dateline_flag 为 1 时展示倒计时
                WatchAdUnlockDialogManager.getInstance().showDialog(
                    videoCount,
                    unlockEpisodeCount,
                    { _ ->
                        isShowingRetentionDialog = false
                        // Continuing restarts the flow in the retention scene with the same
                        // callbacks and feed config.
                        handleContinueWatchFromRetention()
                    },
                    {
                        isShowingRetentionDialog = false
                        // Closing ends the flow as a failure: the unlock callback gets false, then
                        // the close callback fires, and release comes last because it nulls both
                        // callbacks.
                        onUnlockCallback?.invoke(currentVideoModel, false)
                        onAdCloseCallback?.invoke()
                        release()
                    },
                    true,
                    WatchAdUnlockDialogManager.RETENTION_TYPE_WATCH_AD_FAILED,
                    false,
                    if (datelineFlag == 1) countdownSeconds else 0
                )
            } else {
                LOG.D(TAG, "Activity 不可用，重置 isShowingRetentionDialog")
                isShowingRetentionDialog = false
            }
        }
        // Returns true once the show is scheduled; whether an activity is available is only
        // checked later inside the posted block.
        return true
    }

    /**
     * 显示全屏loading
     */
    private fun showLoading(activity: Activity?) {
        // Any open loading dialog is dismissed first, so each call shows a newly built one.
        dismissLoading()
        if (progressDialog == null) progressDialog = ProgressDialog()
        progressDialog?.show(activity)
    }

    /**
     * 关闭全屏loading
     */
    private fun dismissLoading() {
        progressDialog?.dismiss()
        // Nulling the field means the next showLoading always creates a new dialog.
        progressDialog = null
    }

    /**
     * 彻底关闭广告，重置所有状态
     */
    fun release() {
        LOG.I(TAG, "彻底关闭广告,重置所有状态")
        
        // 关闭loading并清空拦截View
        dismissLoading()
        // Only the reference is dropped here; the overlay is not removed from its parent.
        rewardAdInterceptView = null
        
        // 清空引用
        currentVideoModel = null
        currentFeedModeBean = null
        // The weak reference is cleared before being dropped, so no later holder of it can reach
        // the activity.
        currentRewardAdActivityRef?.clear()
        currentRewardAdActivityRef = null
        
        // 清空回调
        this.onAdShowCallback = null
        this.onAdCloseCallback = null
        this.onAdRewardCallback = null
        this.onAdFailCallback = null
        this.onUnlockCallback = null
        
        // 重置状态
        this.isVideoUnlockRewardSuccess = false
        this.isVideoUnlockClosed = false
        this.isProgrammaticClose = false
        this.isClaimPending = false
        this.giftAmount = 0
        this.extraAmount = 0
        this.currentAdEntity = null
        
        // 重置 watchAgain 相关标记
        this.watchAgainUsed = false
        this.isWatchAgain = false
        this.remainCount = 0
        this.episodeCount = 0
        
        // 重置留存场景标记
        this.isFromRetention = false
        this.isFromCharge = false
        this.isShowingRetentionDialog = false

        // 清空 ViewTrack 引用
        this.viewTrackRef?.clear()
        this.viewTrackRef = null
    }
}

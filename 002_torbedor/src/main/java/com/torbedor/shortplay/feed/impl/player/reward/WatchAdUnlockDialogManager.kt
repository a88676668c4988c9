/*
 * Shows a reward-video unlock prompt as a full-screen overlay view added to the top activity's
 * content FrameLayout, and reports its exposure and clicks. A single shared manager holds the
 * state of the one visible prompt: the stored callbacks, the inflated view, an optional auto-watch
 * countdown and the texts later sent with tracking events. showDialog checks the activity, stores
 * the callbacks and calls showDialogOnActivity, which picks one of two layouts from
 * isFromRetention and isWatchAgain, reports an ad entrance exposure, wires the buttons, adds the
 * view and plays the enter animation. Each button or countdown path calls dismissDialog, which
 * plays the exit animation, removes the view and then calls resetState. Callers set feedModeBean,
 * currentOrder and totalCount before showDialog, because view setup and tracking read them.
 */
package com.torbedor.shortplay.feed.impl.player.reward

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.cy.common.base.init.CYAdSDK
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.analytics.SensorEventTracker
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.LOG

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * 付费点会员激励视频弹框管理器
 * 
 * 用于在播放器页面触发视频解锁广告时，显示会员激励视频弹框
 * 
 * 使用方式：
 * WatchAdUnlockDialogManager.getInstance().showDialog(
 *     remainingCount = 4,
 *     episodeCount = 6,
 *     onContinueWatch = { isWatchAgain ->
 *          // 参数为是否是额外再看一个视频
 *     },
 *     onClose = { }
 * )
 */
class WatchAdUnlockDialogManager {

    /**
     * The retention constants are compared only in getWindowName, where isWatchAgain is checked
     * first; type 4 has no branch there, so with isWatchAgain false it falls through to the
     * default window name.
     */
    companion object {

        //关闭 解锁弹窗的挽留弹窗
        const val RETENTION_TYPE_CLOSE_UNLOCK_DIALOG = 1

        //观看广告失败 挽留弹窗
        const val RETENTION_TYPE_WATCH_AD_FAILED = 2

        //N个视频解锁弹窗
        const val RETENTION_TYPE_WATCH_N_VIDEO = 3

        //额外再看一个视频 挽留弹窗
        const val RETENTION_TYPE_WATCH_MORE_ONE = 4

        //关闭收银台的挽留弹窗
        const val RETENTION_TYPE_CLOSE_CHECKOUT_DIALOG = 5

        private const val TAG = "付费点会员激励视频"

        /**
         * Volatile together with the second null check inside synchronized means that concurrent
         * first calls create one instance and each thread sees it once it is published.
         */
        @Volatile
        private var instance: WatchAdUnlockDialogManager? = null

        fun getInstance(): WatchAdUnlockDialogManager {
            return instance ?: synchronized(this) {
                instance ?: WatchAdUnlockDialogManager().also { instance = it }
            }
        }
    }

    /**
     * Set to true only after addView succeeds; showDialog pairs it with dialogView.parent to tell
     * a live overlay from a view that was detached without dismissDialog running.
     */
    private var isShowing = false
    private var dialogView: View? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Both callbacks are set to null in resetState, so a dismissed prompt does not keep the
     * caller's lambdas alive in this long-lived singleton.
     */
    private var onContinueWatchClick: ((Boolean) -> Unit)? = null
    private var onCloseClick: (() -> Unit)? = null

    /**
     * isFromRetention decides the window_id tracking field, and retentionType and isWatchAgain
     * decide the window name; resetState clears none of them, so they keep their last values until
     * the next showDialog.
     */
    private var isFromRetention = false
    private var retentionType = 0
    private var isWatchAgain = false
    private var videoCount = 1
    private var unlockEpisodeCount = 1
    /**
     * These three public fields are read during view setup and tracking rather than passed in, so
     * a caller that does not update them gets the values from the previous prompt.
     */
    var feedModeBean: FeedModeBean? = null
    var currentOrder: Int = 0
    var totalCount: Int = 0
    /**
     * Filled while the views are set up and read by every tracking event, so the exposure event
     * has to run after initialization.
     */
    private var windowTitleText: String = ""
    private var buttonText: String = ""

    /**
     * A weak reference, so the singleton does not keep a page's tracking object alive after that
     * page is gone.
     */
    private var viewTrackRef: WeakReference<IViewTrack>? = null

    /**
     * 显示会员激励视频弹框
     * 
     * @param remainingCount 剩余视频数量（第一行显示）
     * @param episodeCount 解锁集数（第二行显示）
     * @param onContinueWatch 点击"继续看视频解锁"按钮的回调，参数为是否是额外再看一个视频
     * @param onClose 点击关闭按钮的回调
     * @param isFromRetention 是否是从挽留弹窗流转过来
     * @param retentionType 流转过来的弹窗类型
     */
    fun showDialog(
        remainingCount: Int,
        episodeCount: Int,
        onContinueWatch: ((Boolean) -> Unit)? = null,
        onClose: (() -> Unit)? = null,
        isFromRetention: Boolean = false,
        retentionType: Int = 0,
        _isWatchAgain: Boolean = false,
        autoWatchCountdown: Int = 0,
        isByIntercept: Boolean = false
    ) {
        // These four fields are written before the already-showing check, so they change even when
        // the call returns early.
        videoCount = remainingCount
        unlockEpisodeCount = episodeCount
        this.isFromRetention = isFromRetention
        this.retentionType = retentionType
        // When the flag is set but the view has no parent, the overlay was removed some other way;
        // resetting lets a fresh prompt be built instead of the call being blocked forever.
        if (isShowing) {
            if (dialogView?.parent != null) {
                LOG.D(TAG, "Dialog is already showing")
                return
            }
            // View已被移除，重置状态
            resetState()
        }

        // The prompt attaches to whatever activity ActivityStack reports as top, so a finishing or
        // destroyed activity is rejected before anything is inflated.
        val activity = ActivityStack.getInstance().getTopActivity()
        LOG.I(TAG, "topActivity：" + activity)
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            LOG.E(TAG, "Cannot show dialog: activity is null or finishing")
            return
        }

        // The callbacks are stored only after the activity check passes, so a rejected call leaves
        // the earlier callbacks in place.
        onContinueWatchClick = onContinueWatch
        onCloseClick = onClose
        isWatchAgain = _isWatchAgain

        showDialogOnActivity(activity, remainingCount, episodeCount, isFromRetention, autoWatchCountdown, isByIntercept)
    }

    /**
     * 在指定Activity上显示弹框
     */
    private fun showDialogOnActivity(
        activity: Activity,
        remainingCount: Int,
        episodeCount: Int,
        isFromRetention: Boolean = false,
        autoWatchCountdown: Int = 0,
        isByIntercept: Boolean = false
    ) {
        // Any exception is logged and swallowed. isShowing is set only after addView, so a failure
        // before that point leaves the manager able to show again.
        try {

            val decorView = activity.window.decorView
            val contentView = decorView.findViewById<View>(android.R.id.content)
            // The overlay is added as a child with FrameLayout parameters, so the
            // android.R.id.content view has to be a FrameLayout.
            if (contentView !is FrameLayout) {
                LOG.E(TAG, "Cannot find content view")
                return
            }
            // 填充布局
            val pluginContext: Context? = RePlugin.getPluginContext()
            // Inflates with the plugin context when RePlugin returns one and with the activity
            // otherwise, so this module's layout ids are resolved through that context.
            val inflater = LayoutInflater.from(if (pluginContext != null) pluginContext else activity)

            // The retention layout is used only when isFromRetention is true and isWatchAgain is
            // false. The other three combinations use the standard layout.
            val layoutRes = if (isFromRetention) {
                if (isWatchAgain) {
                    R.layout.layout_watch_ad_unlock_dialog
                } else {
                    R.layout.layout_watch_ad_unlock_dialog_retention
                }
            } else {
                R.layout.layout_watch_ad_unlock_dialog
            }

            // The entrance reported depends on the flags: isWatchAgain always reports VIDEO_AGAIN,
            // retention without watch-again reports CLOSE_RETAIN_POP_UP_INSPIRE, and otherwise
            // VIDEO_UNLOCK_CASHIER_AGAIN. This report is sent before inflation, so it goes out
            // even when inflation later throws.
            if (isFromRetention) {
                if (isWatchAgain) {
                    CYAdSDK.reportVideoEntranceExpose("VIDEO_AGAIN", Bundle().apply {
                        putString(
                            "enterPos",
                            "VIDEO_AGAIN"
                        )
                    })
                } else {
                    CYAdSDK.reportVideoEntranceExpose("CLOSE_RETAIN_POP_UP_INSPIRE", Bundle().apply {
                        putString(
                            "enterPos",
                            "CLOSE_RETAIN_POP_UP_INSPIRE"
                        )
                    })
                }
            } else {
                if (isWatchAgain) {
                    CYAdSDK.reportVideoEntranceExpose("VIDEO_AGAIN", Bundle().apply {
                        putString(
                            "enterPos",
                            "VIDEO_AGAIN"
                        )
                    })
                } else {
                    CYAdSDK.reportVideoEntranceExpose("VIDEO_UNLOCK_CASHIER_AGAIN", Bundle().apply {
                        putString(
                            "enterPos",
                            "VIDEO_UNLOCK_CASHIER_AGAIN"
                        )
                    })
                }
            }
            // Inflated with a null root, so the layout parameters used are the ones passed to
            // addView below.
            val view = inflater.inflate(layoutRes, null)
            dialogView = view
            if (view != null) {
                // 设置布局参数
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = android.view.Gravity.CENTER
                }

                // 初始化View和设置点击事件
                if (isFromRetention) {
                    if (isWatchAgain) {
                        initViews(view, remainingCount, episodeCount)
                    } else {
                        initRetentionViews(view, remainingCount, episodeCount, autoWatchCountdown, isByIntercept)
                    }
                } else {
                    initViews(view, remainingCount, episodeCount)
                }
                // The view is added to the activity first, and then the flag, the animation and
                // the exposure event follow in that order. The exposure event reads the
                // windowTitleText that the init methods have just set.
                contentView.addView(view, params)
                isShowing = true

                // 播放入场动画
                playEnterAnimation(view)
                eventExposeWindow()
                LOG.I(TAG, "Dialog shown successfully, isFromRetention=$isFromRetention")
            }
        } catch (e: Exception) {
            LOG.E(TAG, "Failed to show dialog: ${e.message}")
            e.printStackTrace()
        }
    }


    /**
     * 初始化View和设置点击事件
     */
    private fun initViews(
        view: View,
        remainingCount: Int,
        episodeCount: Int
    ) {
        // 设置第一行文案：再看 n 个视频可解锁
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)

        // The watch-again title is fixed to one video, so remainingCount is not used in this
        // branch.
        if (isWatchAgain) {
            // 再看1个视频额外解锁，"额外解锁"显示为红色
            val textAgain = SpannableString("再看1个视频额外解锁")
            val redText = "再看1个视频额外解锁"

            // Span bounds for the red part: "再看1个视频额外解锁" has 10 characters, so "额外解锁" starts at
            // index 6 and ends at 10.
            val startIndex = redText.indexOf("额外解锁")
            val endIndex = startIndex + "额外解锁".length
            textAgain.setSpan(
                ForegroundColorSpan(Color.parseColor("#F64637")),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvTitle?.text = textAgain
        } else {
            tvTitle?.text = "再看${remainingCount}个视频可解锁"
        }

        // The number of unlockable episodes is not episodeCount as passed in. It comes from
        // VideoUnlockProgressHelper, which is also given the current order and the total count.
        val actualUnlockCount = VideoUnlockProgressHelper.calculateActualUnlockCount(
            currentOrder,
            totalCount,
            episodeCount
        )
        // 设置第二行文案：n集
        val tvEpisode = view.findViewById<TextView>(R.id.tv_episode)
        tvEpisode?.text = "${actualUnlockCount}集"
        val tvContinueWatch = view.findViewById<TextView>(R.id.tv_continue_watch)
        // The tracked title joins both lines, for example "再看4个视频可解锁" and "6集" become
        // "再看4个视频可解锁6集".
        windowTitleText = tvTitle?.text.toString() + tvEpisode?.text.toString()
        buttonText = tvContinueWatch.text.toString()
        // "继续看视频解锁"按钮点击事件
        tvContinueWatch?.setOnClickListener {
            LOG.D(TAG, "Continue watch clicked")
            // The order is caller callback, click tracking, then dismiss, and the tracking still
            // reads the state of the prompt that was shown.
            onContinueWatchClick?.invoke(isWatchAgain)
            eventClickWindowButton(buttonText)
            dismissDialog()
        }

        // 关闭按钮点击事件
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener {
            LOG.D(TAG, "Close clicked")
            onCloseClick?.invoke()
            eventClickWindowX()
            dismissDialog()
        }

        // 点击背景区域
        val flDialogRoot = view.findViewById<FrameLayout>(R.id.fl_dialog_root)
        // A listener that does nothing makes the root clickable, so taps on the dimmed area are
        // consumed and do not reach the player underneath.
        flDialogRoot?.setOnClickListener {
            // 点击弹框背景不做任何操作
        }
    }

    /**
     * 初始化挽留弹窗样式的View
     */
    private fun initRetentionViews(
        view: View,
        remainingCount: Int,
        episodeCount: Int,
        autoWatchCountdown: Int,
        isByIntercept: Boolean
    ) {
        val tvSubtitle = view.findViewById<TextView>(R.id.tv_subtitle)
        val actualUnlockCount = VideoUnlockProgressHelper.calculateActualUnlockCount(
            currentOrder,
            totalCount,
            episodeCount
        )
        // isByIntercept only adds the "再" prefix. With remainingCount 4 and 6 unlockable episodes
        // the text is "再看4个视频可解锁6集".
        val contentStr = if (isByIntercept) {
            "再看${remainingCount}个视频可解锁${actualUnlockCount}集"
        } else {
            "看${remainingCount}个视频可解锁${actualUnlockCount}集"
        }

        // "${actualUnlockCount}集" 显示为红色
        val highlightStr = "${actualUnlockCount}集"
        val spannable = SpannableString(contentStr)
        // indexOf finds the first "N集". The leading count is followed by "个", not "集", so the
        // match is always the trailing episode count, even for "看1个视频可解锁1集".
        val highlightStart = contentStr.indexOf(highlightStr)
        if (highlightStart >= 0) {
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#F64637")),
                highlightStart,
                highlightStart + highlightStr.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tvSubtitle?.text = spannable
        windowTitleText = tvSubtitle?.text?.toString().orEmpty()


        // 继续看视频解锁按钮点击事件
        val tvWatchVideoBtn = view.findViewById<TextView>(R.id.tv_watch_video_btn)
        // Read from the layout's own button text, so the countdown's onFinish reports the same
        // label as a manual tap.
        buttonText = tvWatchVideoBtn?.text?.toString().orEmpty()
        tvWatchVideoBtn?.setOnClickListener {
            LOG.D(TAG, "Watch video button clicked")
            // The countdown is cancelled first so it cannot fire onFinish and call the continue
            // callback a second time.
            cancelCountDown()
            onContinueWatchClick?.invoke(isWatchAgain)
            eventClickWindowButton(tvWatchVideoBtn.text.toString())
            dismissDialog()
        }

        // 自动看视频解锁倒计时提示
        val tvAutoWatchTip = view.findViewById<TextView>(R.id.tv_auto_watch_tip)
        // A countdown of zero or less hides the tip, and the prompt then waits for a tap.
        if (autoWatchCountdown > 0) {
            tvAutoWatchTip?.visibility = View.VISIBLE
            startCountDown(autoWatchCountdown, tvAutoWatchTip)
        } else {
            tvAutoWatchTip?.visibility = View.GONE
        }

        // 关闭按钮点击事件
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener {
            LOG.D(TAG, "Close clicked")
            cancelCountDown()
            onCloseClick?.invoke()
            eventClickWindowX()
            dismissDialog()
        }

        // 点击背景区域
        val flDialogRoot = view.findViewById<FrameLayout>(R.id.fl_dialog_root)
        flDialogRoot?.setOnClickListener {
            // 点击弹框背景不做任何操作
        }
    }

    /**
     * 开启/重置倒计时，时间到后自动模拟点击看视频按钮
     */
    private fun startCountDown(seconds: Int, tvAutoWatchTip: TextView?) {
        cancelCountDown()
        // Counts down seconds times 1000 ms with a 1-second tick, and each restart cancels the
        // previous timer first.
        countDownTimer = object : CountDownTimer((seconds * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding 1 shows a whole-second ceiling: a tick at 4990 ms gives 4 plus 1, which
                // displays 5, and the 0 shown in onFinish is set explicitly.
                val remainSec = (millisUntilFinished / 1000).toInt() + 1
                tvAutoWatchTip?.text = "${remainSec}秒后自动看视频解锁"
            }

            // Tracks the click before invoking the callback, the reverse of the manual button
            // handlers. It reports the shown dialog's buttonText.
            override fun onFinish() {
                tvAutoWatchTip?.text = "0秒后自动看视频解锁"
                eventClickWindowButton(buttonText)
                LOG.D(TAG, "Countdown finished, auto watch video")
                onContinueWatchClick?.invoke(isWatchAgain)
                dismissDialog()
            }
        }.start()
    }


    /**
     * Safe to call repeatedly, because it handles a null timer and clears the field after
     * cancelling.
     */
    private fun cancelCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 播放入场动画
     */
    private fun playEnterAnimation(view: View) {
        // The card container scales up from 0.8 to 1.0 around its centre while fading in, and the
        // whole overlay fades in separately, so the backdrop and the card both take 200 ms.
        val llDialogContainer = view.findViewById<FrameLayout>(R.id.ll_dialog_container)

        // 缩放动画
        val scaleAnimation = ScaleAnimation(
            0.8f, 1.0f,
            0.8f, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 200
        }

        // 透明度动画
        val alphaAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 200
        }

        // 组合动画
        val animationSet = AnimationSet(true).apply {
            addAnimation(scaleAnimation)
            addAnimation(alphaAnimation)
        }

        llDialogContainer?.startAnimation(animationSet)

        // 背景动画
        val bgAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 200
        }
        view.startAnimation(bgAnimation)
    }

    /**
     * 播放出场动画并移除View
     */
    private fun playExitAnimation(view: View, onAnimationEnd: () -> Unit) {
        // The reverse of the enter animation, shortened to 150 ms.
        val llDialogContainer = view.findViewById<FrameLayout>(R.id.ll_dialog_container)

        // 缩放动画
        val scaleAnimation = ScaleAnimation(
            1.0f, 0.8f,
            1.0f, 0.8f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 150
        }

        // 透明度动画
        val alphaAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 150
        }

        // 组合动画
        val animationSet = AnimationSet(true).apply {
            addAnimation(scaleAnimation)
            addAnimation(alphaAnimation)
        }

        llDialogContainer?.startAnimation(animationSet)

        // 背景动画
        val bgAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 150
        }
        view.startAnimation(bgAnimation)

        // 动画结束后执行回调
        view.postDelayed({
            onAnimationEnd()
        }, 150)
    }

    /**
     * 关闭弹框
     */
    fun dismissDialog() {
        // Returns at once when nothing is shown.
        if (!isShowing) {
            return
        }
        // Cancelled before the exit animation starts, so the auto-watch timer cannot finish during
        // the 150 ms fade.
        cancelCountDown()
        val viewToRemove = dialogView
        if (viewToRemove == null) {
            LOG.D(TAG, "Dialog view is null, resetting state")
            resetState()
            return
        }

        // isShowing stays true until this block runs, so a showDialog call during the exit finds
        // the view still attached and returns without showing.
        playExitAnimation(viewToRemove) {
            try {
                val parent = viewToRemove.parent as? ViewGroup
                parent?.removeView(viewToRemove)
                LOG.D(TAG, "Dialog dismissed")
            } catch (e: Exception) {
                LOG.E(TAG, "Failed to dismiss dialog: ${e.message}")
            }
            // 重置所有状态
            resetState()
        }
    }

    /**
     * 重置所有状态
     */
    private fun resetState() {
        // Clears only the view, the flag and the callbacks. Tracking texts and flags survive until
        // the next showDialog overwrites them.
        dialogView = null
        isShowing = false
        onContinueWatchClick = null
        onCloseClick = null
    }

    /**
     * Clears the previous weak reference before replacing it, and passing null removes tracking
     * through a view.
     */
    fun setViewTrack(viewTrack: IViewTrack?) {
        viewTrackRef?.clear()
        viewTrackRef = viewTrack?.let { WeakReference(it) }
    }

    private fun getWindowTitle() = windowTitleText

    /**
     * isWatchAgain takes priority over retentionType: with retentionType 2 and isWatchAgain false
     * the name is "观看广告失败挽留弹窗", but with isWatchAgain true it is always the extra-video name.
     */
    private fun getWindowName(): String {
        return when {
            isWatchAgain -> "额外再看1个视频解锁弹窗"
            retentionType == RETENTION_TYPE_CLOSE_UNLOCK_DIALOG -> "关闭视频解锁弹窗的挽留弹窗"
            retentionType == RETENTION_TYPE_WATCH_AD_FAILED -> "观看广告失败挽留弹窗"
            retentionType == RETENTION_TYPE_WATCH_N_VIDEO -> "再看n个视频解锁弹窗"
            retentionType == RETENTION_TYPE_CLOSE_CHECKOUT_DIALOG -> "关闭收银台的挽留弹窗"
            else -> "视频解锁弹窗"
        }
    }

    /**
     * Exposure event with empty content, sent once the overlay has been added.
     */
    private fun eventExposeWindow() {
        trackEvent("pop_window", getWindowTitle(), getWindowName(), "")
    }

    /**
     * Internal rather than private, so code in the same module can report a button click under
     * this prompt's title and name.
     */
    internal fun eventClickWindowButton(btnText: String) {
        trackEvent("click_window", getWindowTitle(), getWindowName(), btnText)
    }

    /**
     * Close taps are reported as a window click whose content is "关闭".
     */
    private fun eventClickWindowX() {
        trackEvent("click_window", getWindowTitle(), getWindowName(), "关闭")
    }

    /**
     * Builds the shared event payload. window_id is the retention config id only when the prompt
     * came from a retention flow and is empty otherwise, and the other ids are read from
     * feedModeBean, which callers must keep current.
     */
    private fun trackEvent(
        eventName: String, windowTitle: String, windowName: String, contentValue: String
    ) {
        val event = JSONObject()
        putIfAbsent(event, "page", "播放页")
        putIfAbsent(event, "page_type", "play")
        putIfAbsent(event, "from_page", "收银台")
        putIfAbsent(event, "from_page_type", "cashier")
        putIfAbsent(event, "window_name", windowName)
        putIfAbsent(event, "window_title", windowTitle)
        putIfAbsent(
            event,
            "content",
            contentValue
        )
        putIfAbsent(event, "cashier_id", feedModeBean?.id)
        putIfAbsent(event, "window_id", if (isFromRetention) feedModeBean?.retention_conf?.id else "")
        putIfAbsent(event, "duanju_id", feedModeBean?.videoModel?.collectionInfo?.playId)
        putIfAbsent(event, "juji_id", feedModeBean?.videoModel?.juJiId?.toString())
        putIfAbsent(event, "duanju_name", feedModeBean?.videoModel?.collectionInfo?.playName)
        putIfAbsent(event, "juji_name", feedModeBean?.videoModel?.episodesJuJiName)

        // When a page tracker is still reachable, the event goes through doTrackEvent on it.
        // Otherwise tracking_type is added and the event is logged and sent straight through
        // SensorEventTracker.
        val viewTrack = viewTrackRef?.get()
        if (viewTrack != null) {
            doTrackEvent(viewTrack as ITrackable, eventName, event)
        } else {
            putIfAbsent(event, "tracking_type", toTrackingType(eventName))
            LOG.E("ZYTrack", "$eventName  $event")
            SensorEventTracker.trackEvent(eventName, event)
        }
    }

    /**
     * Maps event names to tracking types by exact name first, then by prefix and suffix patterns.
     * trackEvent is only called here with "pop_window" and "click_window", which map to
     * "popwindow" and "clickwindow".
     */
    private fun toTrackingType(eventName: String): String {
        return when {
            eventName == "init_app" -> "init"
            eventName == "task_connection_getorderid" -> "con"
            eventName == "pop_window" -> "popwindow"
            eventName == "click_window" -> "clickwindow"
            eventName.startsWith("task_toufang_") -> "toufang"
            eventName.endsWith("_time") -> "time"
            eventName.startsWith("click_") && eventName.endsWith("_content") -> "element_click"
            eventName.startsWith("get_") && eventName.endsWith("_content") -> "element_exposure"
            eventName.startsWith("enter_") && eventName.endsWith("_page") -> "page_exposure"
            else -> "other"
        }
    }
}

/*
 * Shows a bottom-anchored dialog that offers to unlock episodes by watching videos. onCreateView
 * reads the video count, reward amount, countdown seconds and countdown flag from the first item's
 * gradient in feedModeBean, or uses fixed defaults. onViewCreated turns these into the button
 * label and, when the flag is 1, an automatic countdown. Every exit path (button, countdown end,
 * close icon, back) stops the timer before calling onWatchVideo or onClose. All tracking events
 * share one set of page fields and differ only in event name and content.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cy.common.base.init.CYAdSDK
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.EvaDialogFragment
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import org.json.JSONObject

class VideoUnlockDialogFragment(
    var feedModeBean: FeedModeBean?,
    private val totalCount: Int = 0,
    private val currentOrder: Int = 0,
    private val onWatchVideo: () -> Unit,
    private val onClose: () -> Unit
) : EvaDialogFragment() {

    /**
     * The system re-creates a dialog that was showing (a rotation, a restored process) through
     * this constructor. Its callbacks went with the old instance; its host page leaves on such a
     * re-creation and takes it along, so it is never shown.
     */
    constructor() : this(null, onWatchVideo = {}, onClose = {})

    private val TAG = "VideoUnlockDialogFragment"

    private var tvTitle: TextView? = null
    private var tvBtn: TextView? = null
    private var tvCountdown: TextView? = null
    private var ivClose: ImageView? = null

    /**
     * Videos to watch and episodes rewarded. Both stay 0 when a gradient exists but
     * getCurrentVideoAdItem returns null.
     */
    private var videoCount: Int = 0
    private var unlockEpisodeCount: Int = 0
    private var datelineFlag: Int = 0
    /**
     * Taken from dateline_time and treated as seconds by startCountdown. currentCountdown holds
     * the number currently shown.
     */
    private var countdownSeconds: Int = 0
    private var currentCountdown: Int = 0
    private var countDownTimer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the root's layout params are ignored; onStart sizes the
        // window instead.
        val contentView = layoutInflater.inflate(R.layout.fragment_dialog_video_unlock, null)
        tvTitle = contentView.findViewById(R.id.tv_video_unlock_title)
        tvBtn = contentView.findViewById(R.id.tv_video_unlock_btn)
        tvCountdown = contentView.findViewById(R.id.tv_video_unlock_countdown)
        ivClose = contentView.findViewById(R.id.iv_video_unlock_close)

        // Only the first item's gradient is read. A null anywhere in this chain takes the run
        // branch: 1 video, 1 episode, 5 seconds, no countdown.
        feedModeBean?.item_list?.getOrNull(0)?.gradient?.let { gradient ->
            val videoAdItem = VideoUnlockProgressHelper.getCurrentVideoAdItem(gradient.video_ad_list)
            videoAdItem?.let {
                videoCount = it.video_count
                unlockEpisodeCount = it.reward_amount
            }
            countdownSeconds = gradient.dateline_time
            datelineFlag = gradient.dateline_flag
        } ?: run {
            videoCount = 1
            unlockEpisodeCount = 1
            countdownSeconds = 5
            datelineFlag = 0
        }


        val feedParams = Bundle().apply {
            putString("enterPos", "VIDEO_UNLOCK_CASHIER_AGAIN")
        }
        // Reported on every view creation, including after the view is rebuilt.
        CYAdSDK.reportVideoEntranceExpose("VIDEO_UNLOCK_CASHIER_AGAIN", feedParams)
        return contentView
    }

    override fun onDestroyView() {
        // The timer is stopped before the views are cleared, so onFinish cannot call onWatchVideo
        // after the view is gone.
        stopCountdown()
        tvTitle = null
        tvBtn = null
        tvCountdown = null
        ivClose = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimation)
        }
        // Outside taps do nothing, but back still cancels and reaches onCancel.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCancel(dialog: DialogInterface) {
        // Back closes the dialog as the close icon does, so the host goes on to its retention.
        super.onCancel(dialog)
        stopCountdown()
        onClose.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        eventExposeWindow()

        // A positive currentOrder from the caller wins; otherwise the episode's collection order
        // is used, else 0.
        val actualOrder = if (currentOrder > 0) currentOrder else feedModeBean?.videoModel?.collectionInfo?.order ?: 0
        val actualUnlockCount = VideoUnlockProgressHelper.calculateActualUnlockCount(
            actualOrder,
            totalCount,
            unlockEpisodeCount
        )

        Log.i("VideoUnlockDebug", "VideoUnlockDialogFragment: currentOrder=$actualOrder, totalCount=$totalCount, unlockEpisodeCount=$unlockEpisodeCount, videoCount=$videoCount, actualUnlockCount=$actualUnlockCount, juJiName=${feedModeBean?.videoModel?.episodesJuJiName}")

        // This is the same string getButtonText builds for tracking. Change both together so the
        // tracked content matches the label.
        tvBtn?.text = "看${videoCount}个视频解锁${actualUnlockCount}集"

        tvBtn?.apply {
            setOnClickListener { goToWatch() }
        }
        ivClose?.apply {
            setOnClickListener {
                stopCountdown()
                onClose.invoke()
                // dismissAllowingStateLoss does not trigger onCancel, so onClose runs once on this
                // path.
                dismissAllowingStateLoss()
                eventClickWindowX()
            }
        }

        // The countdown runs only when the flag is exactly 1; any other value hides the text.
        if (datelineFlag == 1) {
            tvCountdown?.visibility = View.VISIBLE
            startCountdown()
        } else {
            tvCountdown?.visibility = View.GONE
        }
    }

    private fun startCountdown() {
        currentCountdown = countdownSeconds
        updateCountdownText()
        // With 5 seconds the timer runs 5000 ms, ticking each second. A zero or negative value
        // ends it at once, and the video starts without waiting.
        countDownTimer = object : CountDownTimer((countdownSeconds * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding 1 rounds the truncated remainder up: 4990 ms left shows 5, and 990 ms
                // left shows 1.
                currentCountdown = (millisUntilFinished / 1000).toInt() + 1
                updateCountdownText()
            }

            override fun onFinish() {
                // The end of the countdown acts like a button press, including the button-click
                // tracking event.
                goToWatch()
            }
        }.start()
    }

    private fun stopCountdown() {
        countDownTimer?.cancel()
        // Clearing the field makes repeated calls from the several exit paths harmless.
        countDownTimer = null
    }

    /**
     * The click is tracked first, then the timer stops, then the host callback runs, and finally
     * the dialog closes.
     */
    private fun goToWatch() {
        eventClickWindowButton()
        stopCountdown()
        onWatchVideo.invoke()
        dismissAllowingStateLoss()
    }

    private fun updateCountdownText() {
        tvCountdown?.text = "${currentCountdown}秒后自动看视频解锁"
    }

    // ===== 埋点方法 =====

    override fun getPageName(): String = "收银台"

    override fun getPageType(): String = "cashier"

    /**
     * Repeats the calculation in onViewCreated so tracked content matches the visible label.
     */
    private fun getButtonText(): String {
        val actualOrder = if (currentOrder > 0) currentOrder else feedModeBean?.videoModel?.collectionInfo?.order ?: 0
        val actualUnlockCount = VideoUnlockProgressHelper.calculateActualUnlockCount(
            actualOrder,
            totalCount,
            unlockEpisodeCount
        )
        return "看${videoCount}个视频解锁${actualUnlockCount}集"
    }

    private fun eventExposeWindow() {
        trackEvent("pop_window", getButtonText())
    }

    private fun eventClickWindowX() {
        trackEvent("click_window", "关闭")
    }

    private fun eventClickWindowButton() {
        trackEvent("click_window", getButtonText())
    }

    /**
     * Every event carries the same page, source page and window fields plus ids and names from
     * feedModeBean. Only the event name and content vary, and the episode id is sent as a string.
     */
    private fun trackEvent(event: String, content: String) {
        mViewTrack.doTrackEvent(
            event,
            JSONObject().apply {
                putIfAbsent("page", "收银台")
                putIfAbsent("page_type", "cashier")
                putIfAbsent("from_page", "播放页")
                putIfAbsent("from_page_type", "play")
                putIfAbsent("window_name", "视频解锁弹窗")
                putIfAbsent("content", content)
                putIfAbsent("cashier_id", feedModeBean?.id)
                putIfAbsent("duanju_id", feedModeBean?.videoModel?.collectionInfo?.playId)
                putIfAbsent("juji_id", feedModeBean?.videoModel?.juJiId?.toString())
                putIfAbsent("duanju_name", feedModeBean?.videoModel?.collectionInfo?.playName)
                putIfAbsent("juji_name", feedModeBean?.videoModel?.episodesJuJiName)
            },
        )
    }
}

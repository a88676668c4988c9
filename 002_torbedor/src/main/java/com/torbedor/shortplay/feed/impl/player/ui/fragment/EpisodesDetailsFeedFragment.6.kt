package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.cy.common.base.init.CYAdSDK
import com.qihoo360.replugin.c
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.components.IDialog
import com.torbedor.base.components.OnDialogListener
import com.torbedor.base.view.RoundImageView
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.ui.view.vip_toast.VipPopupManager
import com.torbedor.shortplay.feed.impl.player.utils.canTryListenOrWatch
import com.torbedor.shortplay.feed.impl.player.utils.PageComputeHelper
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.Util
import com.torbedor.utils.extension.dp
import com.torbedor.utils.extension.dpToPx
import org.json.JSONObject

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>()
    , ITrackPage {

    companion object

    private var isTryListenOrPlayIng = false

    private var isPrepareUnlock = false

    private var currentVideoSort = 1

    // 加载到的当前集数Id
    private var currentPlayId = ""

    private fun showRewardAdDialog(bitmap: Bitmap?, videoModel: ExternalVideoModel) {
        val context = getContext() ?: return

        val root = LayoutInflater.from(context)
            .inflate(R.layout.dialog_ad_reward, null)
        val ivRewardIcon = root.findViewById<RoundImageView>(R.id.iv_ad_reward_shortPlay)
        val tvRewardMsg = root.findViewById<TextView>(R.id.tv_ad_reward_shortPlay_btn)
        val llContent = root.findViewById<LinearLayout>(R.id.ll_ad_reward_shortPlay)
        val ivClose = root.findViewById<ImageView>(R.id.iv_ad_reward_shortPlay_close)

        ivRewardIcon.setImageBitmap(bitmap)
        ivRewardIcon.setRound(Util.dipToPixel2(8))
        ivRewardIcon.setStrokeColor(Color.parseColor("#0DFFFFFF"))
        ivRewardIcon.setStrokeWidth(Util.dipToPixel2(1))
        // Without a top activity no dialog is built, and the show and dismiss calls below do
        // nothing, while the click listeners are still set.
        val dialog = ActivityStack.getInstance().topActivity?.let { topActivity ->
            IDialog.newDialog(topActivity)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setDimAmount(0.85f)
                .setWindowWidth(Util.dipToPixel2(272))
                .setWindowHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentView(root)
                .setOnDialogListener(object : OnDialogListener {

                    override fun onAfterShow(dialog: IDialog?) {
                        (mViewTrack as ITrackable).doTrackEvent(
                            "pop_window",
                            JSONObject().apply {
                                putVideoModelIfAbsent(this, videoModel)
                                putIfAbsent("window_name", "广告解锁")
                                viewModel?.closeCashierTaskInfo?.dmp_id?.let {
                                    putIfAbsent("crowdpack_id", it)
                                }
                                viewModel?.closeCashierTaskInfo?.id?.let {
                                    putIfAbsent("resource_id", it)
                                }
                            })

                        videoSceneView
                            ?.pageView()
                            ?.blockManager
                            ?.putData(
                                "data_key_ad_resource_id",
                                viewModel?.closeCashierTaskInfo?.id ?: ""
                            )

                        CYAdSDK.reportVideoEntranceExpose(
                            "PAID_REWARD",
                            Bundle().apply {
                                putString("enterPos", "PAID_REWARD")
                            })
                    }


                    override fun onDismiss(dialog: DialogInterface?) {
                        viewModel?.let {
                            videoModel.let e@{ video ->
                                val freeNum = ITaskProvider.insOrNull()
                                    ?.getAdRemainNum(it.closeCashierTaskInfo) ?: return@e
                                val rewardNum = it.rewardVideoNum.value
                                // Only a count that was exactly 0 before this dismissal goes on to
                                // the expose report; null or any other value just takes the new
                                // count.
                                if (rewardNum == null || rewardNum != 0) {
                                    it.rewardVideoNum.postValue(freeNum)
                                    return@e
                                }

                                // postValue applies later, so rewardNum above still holds the
                                // value from before this dismissal.
                                it.rewardVideoNum.postValue(freeNum)
                                // reportAdPlayContent runs only when ads remain and
                                // reportRewardExpose returns true.
                                if (freeNum > 0 && it.reportRewardExpose(freeNum)) {
                                    reportAdPlayContent(video as VodItem)
                                }
                            }
                        }
                    }
                })
                .setContentParams(ShowRewardAdDialogContentParams())
                .build()
        }
        dialog?.show()

        ivClose.setOnClickListener {
            (mViewTrack as ITrackable).doTrackEvent(
                "click_window",
                JSONObject().apply {
                    putVideoModelIfAbsent(this, videoModel)
                    putIfAbsent("window_name", "广告解锁")
                    putIfAbsent("content", "关闭")
                    viewModel?.closeCashierTaskInfo?.id?.let {
                        putIfAbsent("resource_id", it)
                    }
                }
            )
            // Dismissing comes first, so the operation dialog is not stacked on top of this one.
            dialog?.dismiss()

            checkShowOperationDialog(videoModel)
        }

        llContent.setOnClickListener {
            (mViewTrack as ITrackable).doTrackEvent(
                "click_window",
                JSONObject().apply {
                    putVideoModelIfAbsent(this, videoModel)
                    putIfAbsent("window_name", "广告解锁")
                    putIfAbsent("content", "广告解锁")
                    viewModel?.closeCashierTaskInfo?.id?.let {
                        putIfAbsent("resource_id", it)
                    }
                })

            // The unlock is requested before dismissing, so onDismiss runs after the unlock call
            // has been made.
            viewModel?.unlockEpisodesByAd(videoModel)
            dialog?.dismiss()
            // isPrepareUnlock is cleared only when no trial is running and the episode allows a
            // trial.
            if (isTryListenOrPlayIng) {
                checkoutTryListenOrWatch(videoModel)
            } else if (canTryListenOrWatch(videoModel)) {
                isPrepareUnlock = false
            }
        }
        // 广告解锁文案
        tvRewardMsg.text = viewModel?.closeCashierTaskInfo?.unRewardSubTask?.title
    }

    private var speedPop: PopupWindow? = null

    private var tvSpeedSet: TextView? = null

    private fun showSpeedPop() {
        val view = tvSpeedSet ?: return
        // The popup is built once and reused, and its option listeners keep updating the same
        // speed label.
        if (speedPop == null) {
            val contentView = LayoutInflater.from(c.getPluginContext()).inflate(
                R.layout.feed_layout_play_speed_set, null
            )
            speedPop = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            speedPop?.isOutsideTouchable = true
            contentView?.findViewById<View>(R.id.tv_75)?.setOnClickListener {
                switchSpeed(0.75F)
                view.text = "0.75X"
            }

            contentView?.findViewById<View>(R.id.tv_100)?.setOnClickListener {
                switchSpeed(1f)
                // Normal speed shows the generic label instead of "1.0X".
                view.text = "倍速"
            }

            contentView?.findViewById<TextView>(R.id.tv_1250)?.setOnClickListener {
                switchSpeed(1.25f)
                view.text = "1.25X"
            }

            contentView?.findViewById<View>(R.id.tv_150)?.setOnClickListener {
                switchSpeed(1.5f)
                view.text = "1.5X"
            }

            contentView?.findViewById<View>(R.id.tv_200)?.setOnClickListener {
                switchSpeed(2f)
                view.text = "2.0X"
            }
        } else if (speedPop?.isShowing == true) {
            speedPop?.dismiss()
            return
        }

        updatePopContent()
        // The negative y offset lifts the popup 5dp so it slightly overlaps the speed button.
        speedPop?.showAsDropDown(view, 0, - dpToPx(5).toInt(), Gravity.END)
        trackClickSpeedBtn()
    }

    private fun showVipUnlockDramaPopup() {
        // Nothing is shown once the fragment is detached from its activity.
        activity?.let { act ->
            VipPopupManager.show(
                act,
                requireView(),
                VipPopupManager.Type.UNLOCK_DRAMA_BENEFITS,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL,
                0,
                90.dp.toInt() + Util.getStatusBarHeight(),
                2000L,
            )
        }
    }


    /**
     * The defaults are read when the call is made, so a call with no arguments uses whatever
     * episode and sort were loaded last.
     */
    fun startRequestPlayVideos(
        playId: String = currentPlayId,
        order: Int = currentVideoSort,
    ) {
        // The request covers sortStart through sortStart + 29; a start index of 31, for example,
        // gives an end of 60.
        val sortStart = PageComputeHelper.getPageStartIndex(order)
        val sortEnd = sortStart + 29
        viewModel?.requestPlayVideos(playId, sortStart, sortEnd)
    }
}

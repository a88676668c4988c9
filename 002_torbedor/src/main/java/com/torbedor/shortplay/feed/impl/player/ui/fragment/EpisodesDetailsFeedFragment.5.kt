package com.torbedor.shortplay.feed.impl.player.ui.fragment

import com.tencent.mmkv.MMKV
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.SelectionUIOptions
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.api.provider.feedCfgOrNull
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.sls.PlayRechargeErrorTech
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.tripartite.base.bean.ZYPlatformMedia
import com.torbedor.tripartite.pay.listener.ZYPayListener
import com.torbedor.utils.LOG
import com.torbedor.utils.db.SPHelperTemp
import com.torbedor.web.business.pay.ZYPayUtil
import org.json.JSONObject

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(), ITrackPage {
    private var isDialogShowing: Boolean = false

    private var isPaySuccess: Boolean = false

    private var isPrepareUnlock: Boolean = false

    internal var isTF: Boolean = false

    /**
     * 是否正在播放试看状态
     */
    private var isTryListenOrPlayIng: Boolean = false

    /**
     * 是否正在播放试看状态暂停
     */
    private var isTryListenOrPlayPause: Boolean = false

    /**
     * 是否允许开始试看
     */
    private var canStartTryListenOrPlay: Boolean = true

    private var needShowVipUnlockDramaPopup: Boolean = true

    private var touFangClickTime: String = ""

    /**
     * 重置试看状态标识
     */
    private fun resetTryListenOrPlayFlag() {
        // Clears both trial flags and allows a new trial to start.
        canStartTryListenOrPlay = true
        isTryListenOrPlayIng = false
        isTryListenOrPlayPause = false
    }

    private fun rewardAdShowObserver(isRewardAdShow: Boolean) {
        if (isRewardAdShow) {
            trackRewardAdPlay()
        }
    }

    /**
     * 通知当前页面checkout弹窗需要展示
     */
    private fun sendCheckOutDialogShowEvent(item: ExternalVideoModel) {
        videoSceneView?.pageView()?.currentChildManager?.putData(
            "on_track_event",
            "event_checkout_dialog_need_show"
        )
    }

    /**
     * 试看结束事件
     */
    fun sendTryEndEvent(item: ExternalVideoModel) {
        // Only tryType 1 (listen) and 2 (watch) send an event; any other value sends nothing.
        if (item.tryType == 1) {
            videoSceneView?.pageView()?.currentChildManager?.putData(
                "on_track_event",
                "event_try_listen_end"
            )
        } else if (item.tryType == 2) {
            videoSceneView?.pageView()?.currentChildManager?.putData(
                "on_track_event",
                "event_try_watch_end"
            )
        }
    }

    /**
     * 试看暂停事件
     */
    private fun sendTryPauseEvent(item: ExternalVideoModel?) {
        // Only the watch trial (tryType 2) has pause and resume events.
        if (item != null && item.tryType == 2) {
            videoSceneView?.pageView()?.currentChildManager?.putData(
                "on_track_event",
                "event_try_watch_pause"
            )
        }
    }

    /**
     * 试看恢复播放事件
     */
    private fun sendTryResumeEvent(item: ExternalVideoModel?) {
        if (item != null && item.tryType == 2) {
            videoSceneView?.pageView()?.currentChildManager?.putData(
                "on_track_event",
                "event_try_watch_resume"
            )
        }
    }

    /**
     * 试看开始事件
     */
    private fun sendTryStartEvent(item: ExternalVideoModel) {
        if (item.tryType == 1) {
            videoSceneView?.pageView()?.currentChildManager?.putData(
                "on_track_event",
                "event_try_listen_start"
            )
        } else if (item.tryType == 2) {
            videoSceneView?.pageView()?.currentChildManager?.putData(
                "on_track_event",
                "event_try_watch_start"
            )
        }
    }

    private fun setTouFangData(item: VideoModel?) {
        // This does nothing unless isTF is set. Without a playId only the two events are sent, and
        // nothing is stored.
        if (!isTF) return
        touFangEvent("task_toufang_startplay", "success")
        touFangEvent("task_toufang_getplay",  "success")
        val playId = item?.collectionInfo?.playId
        if (playId != null) {
            SPHelperTemp.getInstance().setString("EXTRA_PLAY_VIDEO_ID", playId)
            SPHelperTemp.getInstance().setString("EXTRA_TOUFANGCLICKTIME", touFangClickTime)
        }
    }

    fun showEpisodesDialog() {
        ShortVideoSelectionDialogFragment.newInstanceAndShow(
            this,
            SelectionUIOptions(
                EpisodesDetailsFeedViewModel::class.java,
                false,
                true
            )
        )
        isDialogShowing = true
    }

    fun showRechargeDialog(videoModel: ExternalVideoModel, feedModeBean: FeedModeBean?) {
        // Any visible episode selection dialog is closed first so it does not stay over the
        // recharge UI. State loss is allowed because this can run after state is saved.
        childFragmentManager.findFragmentByTag("com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.dialog")?.takeIf { it is ShortVideoSelectionDialogFragment }
            ?.let { it as ShortVideoSelectionDialogFragment }?.let { dialog ->
                if (dialog.isVisible) {
                    dialog.dismissAllowingStateLoss()
                    isDialogShowing = false
                }
            }
        requestAdInfo()
        // With no FeedModeBean the H5 recharge page is used; otherwise the native CheckoutFragment
        // is shown.
        if (feedModeBean == null) {
           val  kv  = MMKV.mmkvWithID("bridgeStorage")
            val json = JSONObject()

            // Missing values are written as "" rather than left out, so every key is always
            // present.
            json.put("duanju_id", videoModel.collectionInfo?.playId ?: "")
            json.put("duanju_name", videoModel.collectionInfo?.playName ?: "")
            json.put("juji_id", videoModel.juJiId?.toString() ?: "")
            json.put("juji_name", videoModel.collectionInfo?.order?.toString() ?: "")
            json.put("price", videoModel.price.toString())
            val feedViewModel: EpisodesDetailsFeedViewModel? = viewModel
            if (feedViewModel != null) {
                // black_vip_type falls back to 2 when there is no view model or no page data for
                // this playId.
                json.put("black_vip_type", feedViewModel.getPlayInfoPageData(videoModel.collectionInfo?.playId ?: "")?.black_vip_type ?: 2)
            } else {
                json.put("black_vip_type", 2)
            }
            // The episode data is stored before ZYPayUtil.pay is called, so it is already in
            // "bridgeStorage" when the pay page opens.
            kv.encode("episode_data", json.toString())
            // If the feed config is null, only the H5 host path is used.
            val challengeUrl = http().getHostPath(IHttp.Host.H5) + (feedCfgOrNull()?.h5PathRechargeHalf ?: "")
            ZYPayUtil.pay(requireActivity(), challengeUrl, mutableMapOf("backgroundTransparent" to "1"), object :
                ZYPayListener {
                override fun onActivityDestroyed() {
                    LOG.E("EpisodesDetailsFeedFragment", "ZYPayListener#onActivityDestroyed isPaySuccess =$isPaySuccess")
                    // isPaySuccess is set by onSucceed. It is reset here so that a successful
                    // payment skips the reward ad dialog once, and a later close without payment
                    // shows it again.
                    if (isPaySuccess) {
                        isPaySuccess = false
                        return
                    }
                    checkShowRewardAdDialog(videoModel)
                }

                override fun onError(platformMedia: ZYPlatformMedia?, code: String?, msg: String?) {
                    LOG.E("EpisodesDetailsFeedFragment", "ZYPayListener#onError code =$code msg =$msg")
                    // A null error code is reported as "9999".
                    PlayRechargeErrorTech(code ?: "9999", msg ?: "")
                        .report()
                }

                override fun onAutoBuyClick(autoBuyStatus: Boolean) = Unit

                override fun onBuyBookSucceed(bookId: String?) = Unit

                override fun onSucceed(platformMedia: ZYPlatformMedia?, chargeType: String?) {
                    LOG.E("EpisodesDetailsFeedFragment", "ZYPayListener#onSucceed chargeType =$chargeType")
                    isPaySuccess = true
                    when (chargeType) {
                        "allBuy" -> {
                            viewModel?.clearAllCantPlayEpisodes()
                        }

                        "virtualCurrency" -> {
                            viewModel?.updateVirtualAccount()
                            val vodItem = currentShowVideoData as? ExternalVideoModel
                            // Only the current item is unlocked, and only if it cannot play yet
                            // (canPlay != 1).
                            if (vodItem != null && vodItem.canPlay != 1) {
                                viewModel?.unlockEpisodesItem(
                                    vodItem,
                                    isAutoUnlock = true
                                )
                            }
                        }

                        "vip" -> {
                            IMine.insOrNull()?.updatePrivilegeInfo()
                            viewModel?.clearAllCantPlayEpisodes()
                        }
                    }
                    // This runs for every success, including charge types the when block does not
                    // match.
                    reorganizeAdsInDataSource(-1)
                }
            })
        } else {
            feedModeBean.videoModel = videoModel
            // A missing virtual account balance is passed as "0".
            val checkoutFragment = CheckoutFragment(feedModeBean, viewModel?.virtualAccountBeanLiveData?.value?.total_amount?.let {
                it.toString()}?:"0",viewModel,
                {
                    // Unlocking through checkout turns off the VIP unlock drama popup.
                    needShowVipUnlockDramaPopup = false
                    handlePayOrUnlockSuccess(it)
                },
                {
                    // Same rule as the H5 path: a paid close skips the reward ad dialog once. It
                    // also clears isPrepareUnlock.
                    if (isPaySuccess) {
                        isPaySuccess = false
                        isPrepareUnlock = false
                        return@CheckoutFragment
                    }
                    checkShowRewardAdDialog(videoModel)
                },
                {
                    checkShowOperationDialog(videoModel)
                })
            val ft = childFragmentManager.beginTransaction()
            ft.add(R.id.fl_checkout, checkoutFragment, "CheckoutFragment")
            ft.addToBackStack(null)
            // commit throws IllegalStateException after the state is saved. The fallback still
            // shows checkout, but it may be lost if the fragment state is restored.
            try {
                ft.commit()
            } catch(e: IllegalStateException) {
                ft.commitAllowingStateLoss()
            }
        }
    }

}

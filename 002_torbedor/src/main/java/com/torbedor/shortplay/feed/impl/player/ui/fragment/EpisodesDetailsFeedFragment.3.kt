package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.view.View
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.torbedor.app.account.api.account
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.view.ProgressDialog
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.feed.impl.pay.OrderType
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import org.json.JSONObject

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(), ITrackPage {
    companion object {
        private const val TAG = "EpisodesDetailsFeedFragment"
    }

    internal var firstPlayOrder = 0
    private var initialFirstPlayOrder = 0
    private var progressDialog: ProgressDialog? = null
    private var speedTrackCallback: OnPageChangeCallback? = null

    // 是否支付成功过
    private var isPaySuccess = false

    // 是否处于试听或暂停播放状态
    private var isTryListenOrPlayPause = false


    // 倍速埋点回调是否生效
    private var isSpeedTrackCallbackActive = false

    internal fun gotoOrder(playId: String, order: Int) {
        val jump = viewModel?.getPositionByOrder(playId, order) ?: return
        val pageView = videoSceneView?.pageView() ?: return
        // The range check drops a missing or stale position before swiping, including negative
        // values and values past the last item.
        if (jump in 0..<pageView.adapter.itemCount) {
            pageView.swipeToSpecifiedVideo(jump, false)
        }
    }

    private fun handlePayOrUnlockSuccess(orderType: OrderType?) {
        // This is set for every order type, including null or unknown ones.
        isPaySuccess = true
        when (orderType) {
            OrderType.RECHARGE -> {
                ToastUtil.centerShow("恭喜您充值成功，立即为您解锁下一集")
                viewModel?.updateVirtualAccount()
                // Playback resumes only if it was in trial or paused. The manual-pause flag is
                // cleared so blocks do not keep it paused.
                if (isTryListenOrPlayPause) {
                    videoSceneView?.pageView()?.startPlayback()
                    // 恢复播放并清除手动暂停标记
                    videoSceneView?.pageView()?.blockManager?.putData("is_manual_pause", false)
                }

                // If the current item is not an ExternalVideoModel, the method returns here and
                // reorganizeAdsInDataSource is skipped.
                val videoModel = currentShowVideoData as? ExternalVideoModel ?: return
                // When canPlay is not 1, the current episode is unlocked. Otherwise only the
                // unlock-success track event is sent.
                if (videoModel.canPlay != 1) {
                    viewModel?.unlockEpisodesItem(videoModel, 0, true)
                } else {
                    videoSceneView?.pageView()?.currentChildManager?.putData("on_track_event", "event_unlock_success")
                }
                reorganizeAdsInDataSource(-1)
            }
            OrderType.VIP -> {
                ToastUtil.centerShow("恭喜您成功开通会员，全场好剧免费看")
                IMine.insOrNull()?.updatePrivilegeInfo()
                viewModel?.clearAllCantPlayEpisodes()
                reorganizeAdsInDataSource(-1)
            }
            OrderType.ALLBUY -> {
                ToastUtil.centerShow("恭喜您支付成功，立即为您解锁全剧")
                viewModel?.clearAllCantPlayEpisodes()
                reorganizeAdsInDataSource(-1)
            }

            else -> {}
        }
    }

    // 数据源变化：跳到首播集数，并为空闲占位项请求播放数据
    private fun onEpisodesDataChanged(viewModel: EpisodesDetailsFeedViewModel, data: List<VodItem>) {
        if (firstPlayOrder > 0) {
            videoSceneView?.pageView()?.let { pageView ->
                val index = firstPlayOrder - 1
                // firstPlayOrder is 1-based, so order 3 maps to index 2. It is set to -1 so the
                // jump happens once. The swipe is posted so it runs on a later UI-thread pass, not
                // inside this data callback.
                if (index in 0..data.lastIndex && checkJumpToNextPage(viewModel, index)) {
                    firstPlayOrder = -1
                    pageView.post { pageView.swipeToSpecifiedVideo(index, false) }
                }
            }
        } else {
            // With no pending first-play order, selection is re-run for the current item after a
            // 10 ms delay.
            videoSceneView?.pageView()?.let { pageView ->
                pageView.postDelayed({ onPageSelected(pageView.viewPager().currentItem) }, 10L)
            }
        }
        videoSceneView?.pageView()?.let { pageView ->
            val item = data.getOrNull(pageView.viewPager().currentItem)
            // Only Idle placeholders start a request. Other placeholder types and real items only
            // get tracked.
            val placeholder = (item as? EpisodesItemPlaceholderData)
                ?.takeIf { it.type == EpisodesItemPlaceholderData.Type.Idle }
            if (placeholder != null) {
                startRequestPlayVideos(placeholder.episodesPlayId, placeholder.episodesOrder)
            }
            trackGetVideoItem(item)
        }
    }

    private fun onUnlockOrdersChanged(orders: Set<*>?) {
        videoSceneView?.pageView()?.blockManager?.putData("event_unlock_orders_change", orders)
    }

    private fun onVirtualAccountChanged(bean: VirtualAccountBean?) {
        videoSceneView?.pageView()?.blockManager?.putData("event_virtual_account_change", bean)
    }

    private fun onVipStatusChanged(isVip: Boolean?) {
        videoSceneView?.pageView()?.blockManager?.putData("event_vip_status_changed", isVip)
    }

    private fun onRewardVideoTimesChanged(times: Int?) {
        LOG.D(TAG, "rewardVideoNum:$times")
        videoSceneView?.pageView()?.blockManager?.putData("event_reward_video_times_changed", times)
    }

    private fun onUnlockCountChanged(count: Int?) {
        LOG.D(TAG, "unlockCount:$count")
        videoSceneView?.pageView()?.blockManager?.putData("event_unlock_count_changed", count)
    }

    private fun onUnlockStyleChanged(style: Int?) {
        videoSceneView?.pageView()?.blockManager?.putData("event_unlock_style_changed", style)
    }

    // 显示或隐藏加载弹窗
    private fun onLoadingStateChanged(show: Boolean) {
        if (show) {
            // The dialog is created lazily and reused across show and dismiss.
            if (progressDialog == null) {
                progressDialog = ProgressDialog()
            }
            progressDialog?.show(activity)
        } else {
            progressDialog?.dismiss()
        }
    }

    private fun initSpeedTrackCallback() {
        speedTrackCallback = object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                if (!isSpeedTrackCallbackActive) return
                // 只记录到最终落点的页面
                LOG.D(
                    TAG,
                    "trackGetSpeedInfo onPageSelected position:$position initialFirstPlayOrder:$initialFirstPlayOrder"
                )
                // initialFirstPlayOrder is 1-based. When it is positive, only the page at that
                // order is tracked, so order 5 means position 4. At zero or below, the first
                // selected page is tracked.
                if (initialFirstPlayOrder > 0 && position != initialFirstPlayOrder - 1) return
                val pageView = videoSceneView?.pageView() ?: return
                val list = pageView.adapter?.items ?: return
                // 保护性检查
                val model = list.getOrNull(position) as? ExternalVideoModel ?: return
                // 读取远端下发的默认倍速
                val uiState =
                    EpisodesDetailsFeedViewModel.uiState.replayCache.firstOrNull()
                // With no cached UI state or no remote value, the event reports 1.0.
                val speed = uiState?.speedConfig?.remote?.value ?: 1.0f
                mViewTrack.doTrackEvent("task_multiple_speed", JSONObject().apply {
                    putIfAbsent("position", "默认倍速")
                    putIfAbsent("content", "$speed" + "默认")
                    putVideoModelIfAbsent(model)
                })
                // This makes the callback one-shot. Later page changes are ignored until the flag
                // is set again.
                isSpeedTrackCallbackActive = false
            }
        }
        // speedTrackCallback is non-null here because it is assigned just above.
        videoSceneView?.pageView()?.mViewPager?.registerOnPageChangeCallback(speedTrackCallback!!)
    }

    // 下拉刷新：无数据时重新请求，否则提示已是第一集
    private fun onRefreshFirstEpisode(sceneView: ShortVideoSceneView) {
        // A null data source and an empty one both trigger a fresh request.
        if (viewModel?.dataSource?.value.isNullOrEmpty()) {
            startRequestPlayVideos()
        } else {
            ToastUtil.showShort("当前已是第一集")
            // A delay of 0 ends the refresh animation immediately.
            sceneView.smartRefreshLayout.finishRefresh(0)
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed(false)
    }

    private fun onSpeedClick(view: View) {
        showSpeedPop()
    }

    internal fun isCanShowKOCRewardAd(): Boolean {
        // A missing compliance provider or null result counts as non-compliance mode. A missing
        // task provider hides the ad.
        return IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() != true && ITaskProvider.insOrNull()?.checkAdCanShow("pop_ad_vip_time") == true && !account().isVip
    }

    /**
     * 非合规模式、广告位可展示且非会员时可展示激励广告
     */
    internal fun isCanShowRewardAd(): Boolean {
        return IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() != true && ITaskProvider.insOrNull()?.checkAdCanShow("close_cashier_v2") == true && !account().isVip
    }

    /**
     * 非合规模式且非会员时可展示解锁视频广告
     */
    internal fun isCanShowUnlockVideoAd(): Boolean {
        return IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() != true && !account().isVip
    }
}

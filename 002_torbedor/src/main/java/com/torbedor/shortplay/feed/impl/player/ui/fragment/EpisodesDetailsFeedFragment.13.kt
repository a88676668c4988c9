package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.ListDiffCallbackFactory
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogFragment
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.IEpisodesItemData
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.utils.LOG
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(), ITrackPage {
    var minEpisodeOrder: Int = 0
    var checkVideoPauseJob: Job? = null
    var isTryListenOrPlayIng = false
    var isTryListenOrPlayPause = false
    var idPosManager: IAdPosManager? = null
    var playerFeedAdTaskInfo : ADTaskInfo? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the "videoInfo" bundle, fromScene and kocWord keep their empty defaults.
        val bundle: Bundle? = activity?.intent?.getBundleExtra("videoInfo")
        if (bundle != null) {
            fromScene = bundle.getString("from_scene").orEmpty()
            kocWord = bundle.getString("key_bundle_koc_word", "")
        }

        updateUserStatus()

        // Feed mode info is fetched here only when the source is KOC.
        if (from == IPlayerProvider.EpisodesFrom.KOC) {
            viewModel?.getFeedModeInfo(currentPlayId)
        }
        checkoutCounterViewModel.refreshData(currentPlayId)

        // Passed as a lambda, so the view model reads whichever item is showing at call time
        // rather than a snapshot.
        viewModel?.setCurrentVodItem { currentShowVideoData }
        lifecycleScope.launch(Dispatchers.IO) {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
            }
        }
        // Tags the interstitial ad manager's requests as coming from the episodes detail page.
        viewModel?.interstitialAdPosManager?.apply {
            val extras = Bundle()
            extras.putBoolean("is_episodes_detail_page", true)
            this.extras = extras
        }
        requestAdInfo()
        initSpeedTrackCallback()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED){
            }
        }
    }

    override fun delayLoadData():Boolean {
        return true
    }

    override fun refreshResult(videoModels: List<VideoModel>?) {
        // Null and empty results are both reported as a failed start-play event; the no-more-data
        // flag is left as it was.
        if (videoModels.isNullOrEmpty()) {
            touFangEvent("task_toufang_startplay", "fail", "xy10007", "refreshResult 数据为空")
        } else {
            val list = videoModels.last().collectionInfo
            if (list != null) {
                //用于列表是否有更多数据判断
                if (list.currentCount == list.order) {
                    videoSceneView?.smartRefreshLayout?.setNoMoreData(true)
                }
            }
        }
    }

    class EpisodesItemDiffCallback(
        oldList: List<Any>,
        newList: List<Any>,
    ) : ListDiffCallbackFactory.DefDiffCallback(oldList, newList) {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldT = oldList[oldItemPosition]
            val newT = newList[newItemPosition]
            if (oldT is IEpisodesItemData && newT is IEpisodesItemData) {
                // Episode items match only when both play id and order match; items of any other
                // type fall back to the default comparison.
                return oldT.episodesPlayId == newT.episodesPlayId && oldT.episodesOrder == newT.episodesOrder
            }
            return super.areItemsTheSame(oldItemPosition, newItemPosition)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return super.areContentsTheSame(oldItemPosition, newItemPosition)
        }
    }


    private var isDialogShowing = false

    private var fromScene = ""
    private var kocWord = ""

    /** Only ever grows: a smaller value is ignored. */
    var datasourceMaxState = 0
        set(value) {
            if (value > field) field = value
        }

    var pageInterval = 0
    var currentPlayId = ""
    var currentPosition = 0
    var canStartTryListenOrPlay = true // 控制是否能开始Video play
    var toufangCurrent = ""
    var toufangStatus = ""

    /**添加设置呈现最后一个插屏广告页面*/
    fun setLastInsertAdPageIndex(index: Int){
        viewModel?.setLastInsertAdPageIndex(index)
    }


    /**
     * 付费点 显示视频解锁弹窗
     */
    fun showUnlockVideoDialog(
        videoModel: ExternalVideoModel,
        feedModeBean: FeedModeBean?,
    ) {
        // Any visible selection dialog is dismissed first, so it never stays on top of the unlock
        // page added below.
        val fragment =
            childFragmentManager.findFragmentByTag("com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.dialog") as? ShortVideoSelectionDialogFragment
        fragment?.let {
            if (it.isVisible) {
                it.dismissAllowingStateLoss()
                isDialogShowing = false
            }
        }
        // With no FeedModeBean, no unlock page is shown and the existing dialog stays dismissed.
        feedModeBean?.let {
            it.videoModel = videoModel
            val fragment = VideoUnlockFragment(
                data = it,
                viewModel = viewModel,
                videoModel = videoModel,
                paySuccessCallBack = { orderType ->
                    handlePayOrUnlockSuccess(orderType)
                }, {
                    LOG.D(TAG, "${"视频解锁弹窗关闭"}")
                    //检查是否已经解锁
                    val success = VideoUnlockRewardManager.getInstance().isVideoUnlockRewardSuccess
                    // Read when the unlock page closes: a successful reward unlock resumes
                    // playback directly, otherwise the trial state decides whether playback
                    // resumes.
                    if (success) {
                        //当前是付费点会员激励视频，并且已经解锁成功，则直接开始播放
                        LOG.D("付费点会员激励视频", "${"视频解锁弹窗关闭: 解锁成功，直接恢复播放"}")
                        videoSceneView?.pageView()?.startPlayback()
                    } else {
                        //当前非付费点会员激励视听，或解锁未成功，检查试看状态并恢复播放
                        LOG.D("付费点会员激励视频", "${"视频解锁弹窗关闭: 解锁未成功，检查试看状态并恢复播放"}")
                        checkoutTryListenOrWatch(videoModel)
                    }
                }
            )

            // The back-stack entry lets a back press pop the unlock page instead of leaving this
            // fragment.
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.fl_checkout, fragment, "VideoUnlockFragment")
            // 添加到回退栈
            transaction.addToBackStack(null)

            // 提交事务
            try {
                transaction.commit()
            } catch (e: IllegalStateException) {
                // commit() throws IllegalStateException once the host state is saved; the fallback
                // still shows the unlock page, but this add can be lost if the activity is
                // restored.
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun isDelayInitBottomBanner(): Boolean {
        return true
    }

    override val canShowInterstitialAd: Boolean
        get() = true

    override val pageName: String
        get() = "播放页"

    override val pageType: String
        get() = "play"

    override fun trackPageShowEvent() {

    }

    override val enableTrackHistory: Boolean
        get() = true

    /**
     * Each function passes the fragment and the observed value unchanged to its handler and
     * returns that handler's result.
     */
    companion object {

        private const val TAG = "EpisodesDetailsFeedFragment"

        fun observeOnStartPlay(
            it: VideoModel?,
            fragment: EpisodesDetailsFeedFragment,
            success: Boolean?
        ) = onStartPlayLambda115(it, fragment, success)

        fun observeVirtualAccount(
            fragment: EpisodesDetailsFeedFragment,
            it: VirtualAccountBean?
        ) = initDataLambda23(fragment, it)


        fun observeInteger6(fragment: EpisodesDetailsFeedFragment, it: Int?) =
            initDataLambda26(fragment, it)

        fun observeInteger11(fragment: EpisodesDetailsFeedFragment, it: Int?) =
            initDataLambda25(fragment, it)


        fun observeEpisodesList(
            fragment: EpisodesDetailsFeedFragment,
            viewModel: EpisodesDetailsFeedViewModel,
            it: List<*>?
        ) = initDataLambda21(fragment, viewModel, it)

        fun observeSet(
            fragment: EpisodesDetailsFeedFragment,
            it: Set<*>?
        ) {
            initDataLambda22(fragment, it)
        }

        fun observeBoolean16(
            fragment: EpisodesDetailsFeedFragment,
            it: Boolean?
        ) = initDataLambda28(fragment, it)


        fun rewardAdShowObserver(
            fragment: EpisodesDetailsFeedFragment,
            bol: Boolean?
        ) = rewardAdShowObserverLambda0(fragment, bol)


        fun observeBoolean19(
            fragment: EpisodesDetailsFeedFragment,
            it: Boolean?
        ) = initDataLambda24(fragment, it)

        fun observeInteger24(
            fragment: EpisodesDetailsFeedFragment,
            it: Int?
        ) = initDataLambda27(fragment, it)
    }






}

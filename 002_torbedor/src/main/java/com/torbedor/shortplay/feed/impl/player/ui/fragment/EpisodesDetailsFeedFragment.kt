package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.torbedor.app.account.api.account
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.ITrackable
import com.torbedor.app.util.DoElse
import com.torbedor.app.util.Else
import com.torbedor.app.util.NotDoElse
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.data.model.isCollected
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.view.ProgressDialog
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.imageloader.ZYImageLoader
import com.torbedor.imageloader.strategy.OnBitmapListener
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.feed.api.bean.AmountModeBean
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.player.bean.ADVodItem
import com.torbedor.shortplay.feed.impl.player.block.PlayCollectBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayNameBlockExposeCoverInfo
import com.torbedor.shortplay.feed.impl.player.ui.dialog.KocDialog
import com.torbedor.shortplay.feed.impl.player.utils.getPlayerViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.CommonEventViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.incentive.api.provider.welfareTaskOrNull
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.shortplay.operation.api.data.Material
import com.torbedor.shortplay.operation.api.data.PlayInfo
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import java.util.Date
import kotlinx.coroutines.Job

@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(),
    ITrackPage {

    companion object {
        const val TAG = "EpisodesDetailsFeedFragment"

        // 入参剧id
        const val EPISODES_ID = "episodesId"

        //首次跳转
        const val FORCE_ORDER = "force_order"

        const val VIDEO_INFO = "videoInfo"

        //播放下一个
        const val ACTION_SWITCH_PLAY = "action_switch_play"

        //打开该页面跳转到第一页
        private const val JUMP_TO_FIRST_PAGE = "jump_to_first_page"

        const val FROM_PAGE = "from_page"

        const val FROM_SCENE = "from_scene"

        private const val ADD_END_TO_DATA = "add_end_to_data"

        private const val ADD_FRONT_TO_DATA = "add_front_to_data"
        const val KEY_BUNDLE_DATA_FORM = "key_bundle_data_form"
        const val KEY_BUNDLE_KOC_WORD = "key_bundle_koc_word"
        const val SHOW_CHOOSE_DIALOG = "show_choose_dialog"
        const val ACTION_CHOOSE_EPISODES = "action_choose_episodes"
        const val VIDEO_SORT = "VIDEO_SORT"
        const val FEED_NOW_VIDEO_PROGRESS = "feed_now_video_progress"

        /**
         * Runs from a delayed post, so the fragment may be detached by then; runCatching absorbs
         * the exception requireContext throws in that case. Every guard must pass: not yet shown,
         * an amount is known, playback has started and the KOC reward ad is allowed.
         */
        private fun showKocDialogIfReady(thiz: EpisodesDetailsFeedFragment) {
            kotlin.runCatching {
                if (thiz.hasShowKocDialog) return
                if (thiz.kocAmountBean == null) return
                if (!thiz.hasStartPlay) return
                if (!thiz.isCanShowKOCRewardAd()) return
                // One dialog instance is reused, and its button text is refreshed from the current
                // amount on each show.
                if (thiz.kocDialog == null) {
                    thiz.kocDialog = KocDialog(thiz.requireContext(), KocPayListener(thiz))
                }
                thiz.kocDialog?.setPayBtnText(thiz.kocAmountBean)
                thiz.kocDialog?.show()
                // Set only after show() returns, so a failed show does not use up the one showing
                // allowed per fragment.
                thiz.hasShowKocDialog = true
            }
        }

    }

    private var idPosManager: IAdPosManager? = null
    var firstPlayOrder = 0
    private var fromPage = 0
    private var from_type = 0
    var isTF = false
    // 会员标识
    private var isVip = false

    private val visibleAdPositionList = mutableListOf<ADVodItem>()

    // 已观看的可计数视频数量（可计数视频计数）
    private var watchedCountableVideoCount = 0

    // 记录已计数过的视频ID，避免重复计数
    private val countedVideoIds = mutableSetOf<String>()

    // 广告间隔（每N集一广告，从配置读取）
    private var pageInterval = 0

    // 最小集数（从配置读取）
    private var minEpisodeOrder = 0

    // Fragment 创建时间
    private val createClock = SystemClock.uptimeMillis()

    // 当前页面创建/打开时的原始首播 order
    private var initialFirstPlayOrder = 0

    var currentPlayId: String = ""

    var lastCoverExposePlayInfo: PlayNameBlockExposeCoverInfo? = null

    private var checkVideoPauseJob: Job? = null

    /**
     * 是否需要在余额不足时自动拉起收银台，默认自动拉起。
     */
    var needAutoLaunchRechargeWhenInsufficient: Boolean = true

    // 付费倍率/付费金额
    var kocAmountBean: AmountModeBean? = null
    var kocDialog: KocDialog? = null
    private var hasShowKocDialog = false

    private var playerFeedAdTaskInfo: ADTaskInfo? = null

    private var datasourceMaxState = 0

    private var hasStartPlay = false // 是否开始播放
    private var currentVideoModel: ExternalVideoModel? = null
    private var currentTryOverVID: String? = null
    private var firstSeekPosition = 0L
    private var lastGetVideoItem: VodItem? = null
    private var progressDialog: ProgressDialog? = null

    private var isLogin = false

    // 收银台
    private val checkoutCounterViewModel by lazy { CheckoutCounterViewModel.getEvaViewModel() }
    val commonEventViewModel = CommonEventViewModel

    // 是否需要显示VIP解锁短剧弹窗（每个Fragment生命周期内只显示一次）
    private var needShowVipUnlockDramaPopup = true

    private val rewardAdShowObserver: Observer<Boolean> = Observer { onRewardAdShow(this, it) }

    private var lastAdInsertCount =
        0 // 最后一次插入广告时的可计数视频计数
    private val urlExpirationChecker by lazy { UrlExpirationChecker.getEvaViewModel() }

    private var lastSelectedPagePosition = -1
    private var canTrackEnterPage = true

    var speedPop: PopupWindow? = null
    var tvSpeedSet: TextView? = null
    private var speedTrackCallback: ViewPager2.OnPageChangeCallback? = null
    private var isSpeedTrackCallbackActive = false

    // 当前页面位置
    private var currentPosition: Int = 0
    private var currentVideoSort: Int = 1

    // 事件处理相关变量
    private var isGotoPay = false
    private var isPaySuccess = false
    private var isDialogShowing = false
    private var isPlayNext = false
    private var isRecommendShortPlayDialogShowing = false
    private var fromScene = ""
    private var kocWord = ""

    private var isRecommendHasShow = false
    private var touFangClickTime = "" // 投放用户点击时间戳
    private var toufangCurrent = ""
    private var toufangStatus = ""

    private var isUpdateAdTaskInfo = false

    // 当前播放在播或者试看在播
    private var isTryListenOrPlayIng = false
    private var isTryListenOrPlayPause = false

    // 可以开始试听播放
    private var canStartTryListenOrPlay = true

    private var isPrepareUnlock = false

    /**
     * 自动收藏当前剧
     */
    fun autoCollect() {
        val manager = videoSceneView?.pageView()?.currentChildManager ?: return
        val dataObj = manager.getData(VideoModel::class.java) ?: return
        // Collects only when not already collected, so calling this twice never toggles a
        // collected play back off.
        if (!dataObj.isCollected) {
            manager.getPlayerViewModel()
                ?.collect("", currentPlayId, blockManager = manager, position = 0)
            manager.getData(PlayCollectBlock::class.java)
                ?.actionCollectClick(true)
        }
    }

    // 实时检查并插入广告（不记录待插入，直接插入）
    private fun checkAndInsertAdRealtime(
        currentVideoModel: ExternalVideoModel, currentPosition: Int
    ) {
        // A non-positive interval disables feed ads entirely; this and the compliance and VIP
        // checks return before counting, so videos watched under them never count toward an ad.
        if (getPageInterval() <= 0) {
            // pageInterval <= 0 时，不插入广告
            LOG.D("${TAG}FEED_AD", "广告间隔配置为0，不展示广告")
            return
        }

        // 检查本地合规流程，如果命中则不展示广告
        val composeProvider = IComplianceProvider.getOrNull()
        if (composeProvider?.isLocalComplianceProcedureOrNull() == true) {
            LOG.D("${TAG}FEED_AD", "本地合规流程，不展示广告")
            return
        }

        // 检查是否是会员，会员不展示广告
        val userInfo = account()
        if (userInfo.isVip) {
            LOG.D("${TAG}FEED_AD", "当前用户为会员，不展示广告")
            return
        }
        // 1. 当前视频不可播放 不计数
        LOG.D("${TAG}FEED_AD", "当前视频是否可播放状态: canPlay=${currentVideoModel.canPlay}")
        // Only episodes with canPlay == 1 count toward the ad interval.
        if (currentVideoModel.canPlay != 1) {
            return
        }

        // 2. 检查视频是否已经计算过（避免重复计数）
        val vid = currentVideoModel.vid
        // Keyed by vid, so swiping back to an episode already seen does not count it again.
        val isCounted = countedVideoIds.contains(vid)
        LOG.D("${TAG}FEED_AD", "视频($vid)是否已计数过: $isCounted")
        if (isCounted) {
            return
        }

        // 3. 当前集可播放，增加可计数视频计数
        watchedCountableVideoCount++
        countedVideoIds.add(vid)
        LOG.D(
            "${TAG}FEED_AD",
            "可计数视频计数更新: $watchedCountableVideoCount, 当前集数: ${currentVideoModel.episodesOrder}, vid: $vid"
        )


        // 4. 检查是否达到最小集数和间隔条件
        LOG.D("${TAG}FEED_AD", "当前已观看集数(${countedVideoIds.size}), 配置最小集数(${getMinEpisodeOrder()})")
        // Here the set and the counter grow together, so its size equals the count. With a minimum
        // of 3, the third distinct playable episode is the earliest that can trigger an ad.
        if (countedVideoIds.size < getMinEpisodeOrder()) {
            return // 未满足最小集数条件，不插入广告
        }


        // Zero means no ad has been inserted yet, so only the minimum-episode rule applies.
        if (lastAdInsertCount == 0) {
            // 尚未插入过广告，首次插入
            LOG.D("${TAG}FEED_AD", "满足 minEpisodeOrder 条件, 首次插入广告")
            tryInsertAdAtNextPosition(
                currentPosition = currentPosition, currentVideoModel = currentVideoModel
            )
        } else {
            // 已插入过广告，检查距离上次插入是否已观看 pageInterval 个可计数视频
            val watchedCount = watchedCountableVideoCount - lastAdInsertCount
            LOG.D("${TAG}FEED_AD", "距离上次插入广告已观看 $watchedCount 个可计数视频，需要 ${getPageInterval()}")


            if (watchedCount >= getPageInterval()) {
                tryInsertAdAtNextPosition(
                    currentPosition = currentPosition, currentVideoModel = currentVideoModel
                )
            }
        }
    }

    /**
     * 检查并显示每日一次VIP解锁短剧弹窗
     */
    private fun checkAndShowVipUnlockDramaPopup() {
        // 检查是否需要显示（每个生命周期内只显示一次）
        if (!needShowVipUnlockDramaPopup) return

        // 检查当前视频模型的unlockType是否为4（VIP免费看）
        (currentShowVideoData as? ExternalVideoModel)?.let { model ->
            if (model.unlockType != 4) return
        } ?: return

        // 检查是否今天已经显示过
        val welfareTaskProvider = welfareTaskOrNull()
        // Without a local task manager, nothing is shown and the flag stays set, so a later call
        // can still show the popup.
        val localTaskManager = welfareTaskProvider?.localTaskManager ?: return
        val lastShownDate = localTaskManager.getVipUnlockDramaPopupShowedTime()

        // 检查上次展示时间和今天是否在同一天
        val currentDate = java.text.SimpleDateFormat(
            "yyyy-MM-dd", java.util.Locale.getDefault()
        ).format(Date())

        if (lastShownDate != currentDate) {
            // 不是同一天，显示弹窗并更新时间
            needShowVipUnlockDramaPopup = false
            showVipUnlockDramaPopup()
            localTaskManager.setVipUnlockDramaPopupShowedTime(currentDate)
        }
    }

    fun checkShowKocDialog() {
        // Posted 500 ms later; the guards in showKocDialogIfReady are evaluated at that moment,
        // not now.
        HandlerUtil.postDelay(500) {
            showKocDialogIfReady(this)
        }
    }

    /**
     * Returns whether an operation dialog was shown. If no provider exists or nothing is shown,
     * try-watch continues at once; if a dialog is shown, it continues when the dialog is
     * dismissed.
     */
    private fun checkShowOperationDialog(videoModel: ExternalVideoModel): Boolean {
        val operationProvider = IOperationProvider.insOrNull()
        val result = operationProvider?.showOperationDialog(
            context, OperationConst.position.POP_CLOSEDDESK.value,
            mViewTrack as ITrackable, PlayInfo(
                videoModel.collectionInfo?.playId,
                videoModel.episodesOrder,
                videoModel.collectionInfo?.playName,
                videoModel.juJiId?.toString(),
                videoModel.episodesJuJiName,
            ), object : OperationConst.OnOperationEventListener {
                override fun onDismiss() {
                    checkoutTryListenOrWatch(videoModel)
                }

                override fun onJump(material: Material) {
                    val shortPlay = material.isShortPlay
                    val branch: Else = if (shortPlay) {
                        // Short plays open the episodes player, tagged with the close-desk pop
                        // position and the material id as the data source.
                        IPlayerProvider.insOrNull()?.goEpisodesPlay(0, material.short_play_id.toString(), Bundle().apply {
                            this.putString(FROM_SCENE, OperationConst.position.POP_CLOSEDDESK.value)
                            this.putString(KEY_BUNDLE_DATA_FORM,"推剧弹窗-${material.id}")
                        })
                        NotDoElse(shortPlay)
                    } else {
                        DoElse(shortPlay)
                    }
                    branch.elseLet {
                        if (material.isNovel || material.isChapter) {
                            IOperationProvider.insOrNull()?.jumpToMaterial(activity, material)
                        } else {
                            // For materials that are neither novels nor chapters, the current
                            // screen is finished before the jump.
                            activity?.finish()
                            IOperationProvider.insOrNull()?.jumpToMaterial(activity, material)
                        }
                    }
                }
            }
        ) ?: false
        if (!result) {
            checkoutTryListenOrWatch(videoModel)
        }
        return result
    }

    private fun checkShowRewardAdDialog(videoModel: ExternalVideoModel) {
        // 首先检查是否用户已解锁
        val data = viewModel
        // An already unlocked user skips the dialogs; playback resumes and the manual-pause flag
        // is cleared so later logic does not treat the video as paused by the user.
        if (data != null && data.isUnlockUsr()) {
            isPrepareUnlock = false
            videoSceneView?.pageView()?.startPlayback()
            videoSceneView?.pageView()?.blockManager?.putData("is_manual_pause", false)
            return
        }

        // 检查是否可以显示激励广告
        if (isCanShowRewardAd()) {
            val episodesPlayId = videoModel.episodesPlayId
            val playInfoPageData = viewModel?.getPlayInfoPageData(episodesPlayId)
            // Each failure path below (load failure, null or recycled bitmap, failed crop) falls
            // back to the operation dialog, so the user always gets a next step.
            ZYImageLoader.getBitmapAsync(
                context,
                playInfoPageData?.cover,
                object : OnBitmapListener {
                    override fun onFail(msg: String?) {
                        checkShowOperationDialog(videoModel)
                    }

                    override fun onSuccess(bitmap: Bitmap?) {
                        // 检查Bitmap是否有效
                        if (bitmap == null || bitmap.isRecycled) {
                            checkShowOperationDialog(videoModel)
                            return
                        }

                        // 裁剪Bitmap
                        val original = bitmap
                        val cropBitmap = cropBitmap(original) ?: run {
                            checkShowOperationDialog(videoModel)
                            return
                        }

                        // 显示激励广告弹窗
                        showRewardAdDialog(cropBitmap, videoModel)
                    }

                }
            )
            // Prevents the operation dialog from also being shown while the cover is still
            // loading.
            return
        }

        // 显示运营弹窗
        checkShowOperationDialog(videoModel)
    }
}

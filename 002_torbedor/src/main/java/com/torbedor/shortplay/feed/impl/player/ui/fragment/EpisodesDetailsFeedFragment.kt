/*
 * Runs the vertical episode player for one short play, where each page holds a loaded episode
 * video, a placeholder still to be fetched, an inserted feed ad or the end-of-play recommendation
 * page. onAttach reads the play id, the 1-based start order, the seek position and the entry scene
 * from arguments. initData then wires view-model LiveData and flows into the page's blockManager
 * and requests the episode page around the start order, and onEpisodesDataChanged jumps once to
 * that order. Each onPageSelected and onStartPlay pass runs the unlock, try-watch, recharge and
 * ad-count rules; onProgress ends try playback at its limit. Checkout, unlock and reward-ad
 * dialogs hand control back through success and close callbacks that share flags such as
 * isPrepareUnlock, isPaySuccess and firstPlayOrder, so the order in which those flags are set
 * matters.
 */
package com.torbedor.shortplay.feed.impl.player.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.bytedance.playerkit.player.event.ActionStart
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.VolcPlayer
import com.bytedance.playerkit.utils.event.Event
import com.cy.common.base.init.CYAdSDK
import com.qihoo360.replugin.RePlugin
import com.tencent.mmkv.MMKV
import com.torbedor.app.account.api.account
import com.torbedor.app.account.api.isLogin
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.http
import com.torbedor.app.track.ITrackPage
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.util.DoElse
import com.torbedor.app.util.Else
import com.torbedor.app.util.NotDoElse
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.data.model.isCollected
import com.torbedor.app.vod.scene.data.model.toMediaSource
import com.torbedor.app.vod.scene.ui.video.scene.ListDiffCallbackFactory
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.data.SelectionUIOptions
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.bean.IEpisodesItemData
import com.torbedor.base.components.IDialog
import com.torbedor.base.components.OnDialogListener
import com.torbedor.base.view.ProgressDialog
import com.torbedor.base.view.RoundImageView
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.eva.task.api.ITaskProvider
import com.torbedor.eva.task.api.bean.ADTaskInfo
import com.torbedor.imageloader.ZYImageLoader
import com.torbedor.imageloader.strategy.OnBitmapListener
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.shortplay.ad.api.Callback
import com.torbedor.shortplay.ad.api.IAdPosManager
import com.torbedor.shortplay.ad.api.IAdProvider
import com.torbedor.shortplay.feed.api.bean.AmountModeBean
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.api.provider.feedCfgOrNull
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.pay.OrderType
import com.torbedor.shortplay.feed.impl.player.bean.ADVodItem
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.JumpToEpisodesDetailEvent
import com.torbedor.shortplay.feed.impl.player.bean.JumpToOrderEvent
import com.torbedor.shortplay.feed.impl.player.bean.OpenSelectOrderDialogEvent
import com.torbedor.shortplay.feed.impl.player.bean.RefreshEpisodesEvent
import com.torbedor.shortplay.feed.impl.player.bean.KocAmountEvent
import com.torbedor.shortplay.feed.impl.player.bean.findKOCPriceAmount
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndClickEvent
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.ui.activity.ShortPlayDetailActivity
import com.torbedor.shortplay.feed.impl.player.block.AutoCollectBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayCollectBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayImmerseLBlock
import com.torbedor.shortplay.feed.impl.player.block.PlayNameBlockExposeCoverInfo
import com.torbedor.shortplay.feed.impl.player.data.KOCVipKVStorage
import com.torbedor.shortplay.feed.impl.player.data.TryKVStorage
import com.torbedor.shortplay.feed.impl.player.itemdelegate.PlayEndRecommendDelegate
import com.torbedor.shortplay.feed.impl.player.itemdelegate.PlayerAdVodDelegate
import com.torbedor.shortplay.feed.impl.player.itemdelegate.ShortPlayPlaceDelegate
import com.torbedor.shortplay.feed.impl.player.provider.FeedProviderImpl
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockRewardManager
import com.torbedor.shortplay.feed.impl.player.sync.PlayProgressSync
import com.torbedor.shortplay.feed.impl.player.ui.APPImpl
import com.torbedor.shortplay.feed.impl.player.ui.dialog.CollectGuideDialog
import com.torbedor.shortplay.feed.impl.player.ui.dialog.KocDialog
import com.torbedor.shortplay.feed.impl.player.ui.dialog.ShortVideoRetainDialogFragment
import com.torbedor.shortplay.feed.impl.player.ui.view.NoneRefreshHeader
import com.torbedor.shortplay.feed.impl.player.ui.view.vip_toast.VipPopupManager
import com.torbedor.shortplay.feed.impl.player.utils.PageComputeHelper
import com.torbedor.shortplay.feed.impl.player.utils.PlaySpeedRecordUtils
import com.torbedor.shortplay.feed.impl.player.utils.VideoUrlExpirationChecker
import com.torbedor.shortplay.feed.impl.player.utils.canTryListenOrWatch
import com.torbedor.shortplay.feed.impl.player.utils.clearTryOver
import com.torbedor.shortplay.feed.impl.player.utils.getPlayerViewModel
import com.torbedor.shortplay.feed.impl.player.utils.isTryListenOrWatch
import com.torbedor.shortplay.feed.impl.sls.PlayRechargeErrorTech
import com.torbedor.shortplay.feed.impl.viewmodel.CheckoutCounterViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.CommonEventViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.EpisodesDetailsFeedViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.UIState
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.shortplay.incentive.api.provider.welfareTaskOrNull
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.shortplay.operation.api.IOperationProvider
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.shortplay.operation.api.data.Material
import com.torbedor.shortplay.operation.api.data.PlayInfo
import com.torbedor.shortplay.push.api.PushJump
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider
import com.torbedor.shortplay.push.api.reportTechTracePlayerBehavior
import com.torbedor.shortplay.push.api.reportTechTracePlayerPlayerClose
import com.torbedor.tripartite.base.bean.ZYPlatformMedia
import com.torbedor.tripartite.pay.listener.ZYPayListener
import com.torbedor.utils.APPUtil
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.Util
import com.torbedor.utils.db.SPHelperTemp
import com.torbedor.utils.extension.dp
import com.torbedor.utils.extension.dpToPx
import com.torbedor.utils.extension.getDp
import com.torbedor.utils.extension.isVisible
import com.torbedor.utils.extension.visible
import com.torbedor.web.business.pay.ZYPayUtil
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Registered under the route path below so it can be opened by path; the generic view-model type
 * here must match what vmClazz returns, because the base class builds viewModel from that class.
 */
@Module("feed")
@Route(path = "/plugin/MAIN/feed/VideoDetailFeedFragment")
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<EpisodesDetailsFeedViewModel>(),
    ITrackPage {

    /**
     * Holds the argument and intent keys plus static forwarders: each observe* helper calls a
     * deliver* helper, which calls the matching fragment handler, so the companion keeps no state
     * of its own.
     */
    companion object {
        /**
         * Used as the log tag and as the tag for the immerse-state logs.
         */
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
        /**
         * Carries the 1-based episode order; onAttach clamps a negative value to 0 before storing
         * it as firstPlayOrder.
         */
        const val VIDEO_SORT = "VIDEO_SORT"
        const val FEED_NOW_VIDEO_PROGRESS = "feed_now_video_progress"

        /**
         * Shows the KOC dialog at most once per fragment, and only after a price bean has arrived
         * through KocAmountEvent, playback has started and the KOC ad check passes. runCatching
         * swallows failures such as requireContext on a detached fragment, which can happen
         * because the call arrives 500 ms after a post. The dialog is built on first use and then
         * reused, with its button text refreshed from kocAmountBean each time.
         */
        private fun showKocDialogIfReady(fragment: EpisodesDetailsFeedFragment) {
            kotlin.runCatching {
                if (fragment.hasShowKocDialog) return
                if (fragment.kocAmountBean == null) return
                if (!fragment.hasStartPlay) return
                if (!fragment.isCanShowKOCRewardAd()) return
                if (fragment.kocDialog == null) {
                    fragment.kocDialog = KocDialog(fragment.requireContext(), KocPayListener(fragment))
                }
                fragment.kocDialog?.setPayBtnText(fragment.kocAmountBean)
                fragment.kocDialog?.show()
                fragment.hasShowKocDialog = true
            }
        }

        /**
         * Only writes a log line; the fragment argument is passed through unused.
         */
        fun observeOnStartPlay(
            it: VideoModel?,
            fragment: EpisodesDetailsFeedFragment,
            success: Boolean?
        ) = logImmerseState(it, fragment, success)

        fun observeVirtualAccount(
            fragment: EpisodesDetailsFeedFragment,
            it: VirtualAccountBean?
        ) = deliverVirtualAccount(fragment, it)


        fun observeUnlockCount(fragment: EpisodesDetailsFeedFragment, it: Int?) =
            deliverUnlockCount(fragment, it)

        fun observeRewardVideoTimes(fragment: EpisodesDetailsFeedFragment, it: Int?) =
            deliverRewardVideoTimes(fragment, it)


        /**
         * Any list is accepted because the generic cast is unchecked; a null or non-list value
         * becomes an empty list, so onEpisodesDataChanged still runs and can still reschedule
         * onPageSelected.
         */
        fun observeEpisodesList(
            fragment: EpisodesDetailsFeedFragment,
            viewModel: EpisodesDetailsFeedViewModel,
            it: List<*>?
        ) = deliverEpisodesList(fragment, viewModel, it)

        /**
         * Passes the set through unchanged; the blocks reading event_unlock_orders_change receive
         * null as it is.
         */
        fun observeUnlockingOrders(
            fragment: EpisodesDetailsFeedFragment,
            it: Set<*>?
        ) {
            deliverUnlockingOrders(fragment, it)
        }

        fun observeLoadingState(
            fragment: EpisodesDetailsFeedFragment,
            it: Boolean?
        ) = deliverLoadingState(fragment, it)


        fun rewardAdShowObserver(
            fragment: EpisodesDetailsFeedFragment,
            bol: Boolean?
        ) = deliverRewardAdShow(fragment, bol)


        fun observeVipStatus(
            fragment: EpisodesDetailsFeedFragment,
            it: Boolean?
        ) = deliverVipStatus(fragment, it)

        fun observeUnlockStyle(
            fragment: EpisodesDetailsFeedFragment,
            it: Int?
        ) = deliverUnlockStyle(fragment, it)

        private fun logImmerseState(item: VideoModel?, fragment: EpisodesDetailsFeedFragment, isImmerse: Boolean?) =
            LOG.D(TAG, "immerse state changed: $isImmerse, order: ${item?.collectionInfo?.order}")

        /**
         * The cast checks only that the value is a List; element types are not checked until an
         * element is used as a VodItem.
         */
        @Suppress("UNCHECKED_CAST")
        private fun deliverEpisodesList(fragment: EpisodesDetailsFeedFragment, viewModel: EpisodesDetailsFeedViewModel, it: List<*>?) =
            fragment.onEpisodesDataChanged(viewModel, it as? List<VodItem> ?: emptyList())

        private fun deliverUnlockingOrders(fragment: EpisodesDetailsFeedFragment, it: Set<*>?) = fragment.onUnlockOrdersChanged(it)

        private fun deliverVirtualAccount(fragment: EpisodesDetailsFeedFragment, it: VirtualAccountBean?) = fragment.onVirtualAccountChanged(it)

        private fun deliverVipStatus(fragment: EpisodesDetailsFeedFragment, it: Boolean?) = fragment.onVipStatusChanged(it)

        private fun deliverRewardVideoTimes(fragment: EpisodesDetailsFeedFragment, it: Int?) = fragment.onRewardVideoTimesChanged(it)

        private fun deliverUnlockCount(fragment: EpisodesDetailsFeedFragment, it: Int?) = fragment.onUnlockCountChanged(it)

        private fun deliverUnlockStyle(fragment: EpisodesDetailsFeedFragment, it: Int?) = fragment.onUnlockStyleChanged(it)

        /**
         * A null loading flag counts as false, so it dismisses any shown progress dialog.
         */
        private fun deliverLoadingState(fragment: EpisodesDetailsFeedFragment, it: Boolean?) = fragment.onLoadingStateChanged(it == true)

        /**
         * A null flag counts as false, so no reward-ad play event is reported.
         */
        private fun deliverRewardAdShow(fragment: EpisodesDetailsFeedFragment, bol: Boolean?) =
            fragment.rewardAdShowObserver(bol == true)
    }

    /**
     * The feed ad position manager obtained in initData for the player feed slot; while it is
     * null, no ad view can be fetched, so tryInsertAdItem inserts nothing and refreshAdInfo
     * reports no ad show.
     */
    private var idPosManager: IAdPosManager? = null
    /**
     * 1-based episode order to open on: a value above 0 means the first-play jump is still
     * pending, 0 means no jump was asked for, and -1 means the jump has been posted. While it is
     * above 0, checkAndInsertAdRealtime counts nothing.
     */
    var firstPlayOrder = 0
    // 进入时打开选集（推荐页选集栏进入），首批剧集到达时打开一次
    private var showChooseDialog = false
    private var fromPage = 0
    /**
     * When it equals 1, back navigation skips the retain dialog and calls finishPlay directly.
     */
    private var fromType = 0
    /**
     * Set in onAttach when the entry bundle's EXTRA_TOUFANG value equals "toufang"; it gates the
     * toufang open, start, first-frame and back events and the tab switch in finishPlay.
     */
    var isTF = false
    // 会员标识
    private var isVip = false

    /**
     * ADVodItem pages already reported to idPosManager.onAdShow; membership is checked with
     * contains, so each item reports its show once while the page's get_play_content event is sent
     * on every selection.
     */
    private val visibleAdPositionList = mutableListOf<ADVodItem>()

    // 已观看的可计数视频数量（可计数视频计数）
    private var watchedCountableVideoCount = 0

    // 记录已计数过的视频ID，避免重复计数
    private val countedVideoIds = mutableSetOf<String>()

    // Fragment 创建时间
    private val createClock = SystemClock.uptimeMillis()

    // 当前页面创建/打开时的原始首播 order
    private var initialFirstPlayOrder = 0

    /**
     * Play id from arguments; it is the default play for startRequestPlayVideos and the key for
     * chainIds, play-info lookups and the retain dialog.
     */
    var currentPlayId: String = ""

    var lastCoverExposePlayInfo: PlayNameBlockExposeCoverInfo? = null

    /**
     * Holds the coroutine started by checkVideoPause.
     */
    private var checkVideoPauseJob: Job? = null

    /**
     * 是否需要在余额不足时自动拉起收银台，默认自动拉起。
     */
    var needAutoLaunchRechargeWhenInsufficient: Boolean = true

    // 付费倍率/付费金额
    var kocAmountBean: AmountModeBean? = null
    var kocDialog: KocDialog? = null
    private var hasShowKocDialog = false

    /**
     * Set to true in onStartPlay and never reset, so the KOC dialog may show after any later check
     * once the first start has happened.
     */
    private var hasStartPlay = false // 是否开始播放
    /**
     * The selected page's item as an ExternalVideoModel, or null for placeholders, ads and
     * recommendation pages; it is read by exitCollectGuide and syncIfNeed.
     */
    private var currentVideoModel: ExternalVideoModel? = null
    /**
     * vid whose try playback reached its limit; onPageSelected clears the try-over mark on other
     * videos and then resets this to null.
     */
    private var currentTryOverVID: String? = null
    /**
     * Seek target from the entry bundle, used by the first onStartPlay only; onStartPlay resets it
     * to 0 whether or not it seeks.
     */
    private var firstSeekPosition = 0L
    /**
     * Last item reported by trackGetVideoItemIfCurrent, compared by identity so the same item is
     * not reported twice; onPause resets it so the next resume reports again.
     */
    private var lastGetVideoItem: VodItem? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Login state snapshot taken by updateUserStatus; syncIfNeed compares it with the live account
     * to decide whether to request the episode page again.
     */
    private var isLogin = false

    // 收银台
    private val checkoutCounterViewModel by lazy { CheckoutCounterViewModel() }
    val commonEventViewModel = CommonEventViewModel

    // 是否需要显示VIP解锁短剧弹窗（每个Fragment生命周期内只显示一次）
    private var needShowVipUnlockDramaPopup = true

    /**
     * Kept in a field because the same instance has to be passed to removeObserver in onDestroy;
     * it was added with observeForever, so the lifecycle does not remove it.
     */
    private val rewardAdShowObserver: Observer<Boolean> = Observer { rewardAdShowObserver(it) }

    /**
     * Value of watchedCountableVideoCount at the last insert, or when an ad already sat at the
     * target slot; 0 means no ad has been placed yet and selects the first-insert branch.
     */
    private var lastAdInsertCount =
        0 // 最后一次插入广告时的可计数视频计数
    /**
     * Reset on pause and stop, fed each progress tick, and asked before each start whether the URL
     * has to be fetched again.
     */
    private val urlExpirationChecker by lazy { VideoUrlExpirationChecker() }

    /**
     * -1 until the first selection. onPageSelected compares the new position with it to tell the
     * swipe direction, and the end-recommend check compares it with the play's counts.
     */
    private var lastSelectedPagePosition = -1
    /**
     * Lets enter_play_page be sent once per resume: trackEnterPage clears it and onPause sets it
     * back.
     */
    private var canTrackEnterPage = true

    var speedPop: PopupWindow? = null
    var tvSpeedSet: TextView? = null
    /**
     * ViewPager callback built in initSpeedTrackCallback; it acts only while
     * isSpeedTrackCallbackActive is true and turns the flag off after one report.
     */
    private var speedTrackCallback: ViewPager2.OnPageChangeCallback? = null
    private var isSpeedTrackCallbackActive = false

    // 当前页面位置
    private var currentPosition: Int = 0
    /**
     * Default order passed by startRequestPlayVideos when no order is given.
     */
    private var currentVideoSort: Int = 1

    // 事件处理相关变量
    private var isGotoPay = false
    /**
     * Set by a pay or unlock success so that the close callback which follows does not open the
     * reward-ad chain; those close callbacks set it back to false.
     */
    private var isPaySuccess = false
    /**
     * Tracks the selection dialog and the collect guide; showRechargeDialog and
     * showUnlockVideoDialog set it back to false when they close the selection dialog.
     */
    private var isDialogShowing = false
    private var isPlayNext = false
    /**
     * True while the retain dialog from onBackPressed is open; onStartPlay pauses instead of
     * playing while it is set, and the dialog's close callback clears it.
     */
    private var isRecommendShortPlayDialogShowing = false
    private var fromScene = ""
    /**
     * Entry scene from the arguments or the activity intent; "shortcut" changes finishPlay and
     * onAttach.
     */
    override fun getFromScene(): String = fromScene
    private var kocWord = ""

    /**
     * Read in onPageScrollStateChanged; once it is true, the next settled scroll away from a
     * recommendation page removes the current recommendation item.
     */
    private var isRecommendHasShow = false
    /**
     * Stored next to the play id in SPHelperTemp by setTouFangData; defaults to "0" when the entry
     * bundle has no click time.
     */
    private var touFangClickTime = "" // 投放用户点击时间戳
    /**
     * Last toufang event name and result, written by touFangEvent; reportError and toufangBack
     * read them to pick which failure event to send.
     */
    private var toufangCurrent = ""
    private var toufangStatus = ""

    /**
     * Makes the ad task list fetch in requestAdInfo run at most once per fragment.
     */
    private var isUpdateAdTaskInfo = false

    // 当前播放在播或者试看在播
    private var isTryListenOrPlayIng = false
    private var isTryListenOrPlayPause = false

    // 可以开始试听播放
    private var canStartTryListenOrPlay = true

    /**
     * True when auto unlock on a locked page may launch recharge. While it is set, onStartPlay and
     * onPageSelected stop the video and ask the page to show the checkout dialog instead of
     * letting the try play; payment results, the reward-ad path and try checks set it back to
     * false.
     */
    private var isPrepareUnlock = false

    /**
     * 自动收藏当前剧
     */
    fun autoCollect() {
        // Returns quietly when there is no current page or no VideoModel on it; an already
        // collected play is left alone, so calling this twice collects once.
        val manager = videoSceneView?.pageView()?.currentChildManager ?: return
        val dataObj = manager.getData(VideoModel::class.java) ?: return
        if (!dataObj.isCollected) {
            // Sends the collect request through the page's player view model and then calls the
            // collect block so its button shows the new state.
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
        // Counts each distinct playable episode once and inserts a feed ad after the current one
        // when the counts allow it. With minEpisodeOrder 3 and pageInterval 2, the third distinct
        // video makes the first insert and lastAdInsertCount becomes 3; the fifth gives 5 - 3 = 2,
        // so the next ad goes in. It runs from both onPageSelected and onStartPlay;
        // countedVideoIds keeps one video from counting twice.
        if (pageInterval <= 0) {
            // pageInterval <= 0 时，不插入广告
            LOG.D("${TAG}FEED_AD", "广告间隔配置为0，不展示广告")
            return
        }

        // 检查本地合规流程，如果命中则不展示广告
        val composeProvider = IComplianceProvider.getOrNull()
        // A null compliance provider counts as not in the compliance procedure, so ads stay
        // allowed.
        if (composeProvider?.isLocalComplianceProcedureOrNull() == true) {
            LOG.D("${TAG}FEED_AD", "本地合规流程，不展示广告")
            return
        }

        // 检查是否是会员，会员不展示广告
        val userInfo = account()
        // Checked before counting, so episodes watched as a VIP never count toward later ads in
        // this fragment.
        if (userInfo.isVip) {
            LOG.D("${TAG}FEED_AD", "当前用户为会员，不展示广告")
            return
        }
        // Pages selected before the first-play jump runs are passed over, not watched: counting
        // one would put an ad before the first-play page and shift the jump's index.
        if (firstPlayOrder > 0) return
        // 1. 当前视频不可播放 不计数
        LOG.D("${TAG}FEED_AD", "当前视频是否可播放状态: canPlay=${currentVideoModel.canPlay}")
        // Locked pages are neither counted nor stored in countedVideoIds, so once unlocked the
        // same vid can still count later.
        if (currentVideoModel.canPlay != 1) {
            return
        }

        // 2. 检查视频是否已经计算过（避免重复计数）
        val vid = currentVideoModel.vid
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
        LOG.D("${TAG}FEED_AD", "当前已观看集数(${countedVideoIds.size}), 配置最小集数(${minEpisodeOrder})")
        // countedVideoIds.size equals watchedCountableVideoCount here; with minEpisodeOrder 0,
        // every counted video passes this check.
        if (countedVideoIds.size < minEpisodeOrder) {
            return // 未满足最小集数条件，不插入广告
        }


        // If the insert attempt fails, for example because no ad view is ready, lastAdInsertCount
        // stays 0 and the next counted video tries the first insert again.
        if (lastAdInsertCount == 0) {
            // 尚未插入过广告，首次插入
            LOG.D("${TAG}FEED_AD", "满足 minEpisodeOrder 条件, 首次插入广告")
            tryInsertAdAtNextPosition(
                currentPosition = currentPosition, currentVideoModel = currentVideoModel
            )
        } else {
            // 已插入过广告，检查距离上次插入是否已观看 pageInterval 个可计数视频
            val watchedCount = watchedCountableVideoCount - lastAdInsertCount
            LOG.D("${TAG}FEED_AD", "距离上次插入广告已观看 $watchedCount 个可计数视频，需要 ${pageInterval}")


            // The difference is measured from the last successful or already-present ad, so a
            // failed insert makes the following videos keep trying until one succeeds.
            if (watchedCount >= pageInterval) {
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
        // A missing welfare provider returns before the flag is cleared, so the check runs again
        // on the next start.
        val localTaskManager = welfareTaskProvider?.localTaskManager ?: return
        val lastShownDate = localTaskManager.getVipUnlockDramaPopupShowedTime()

        // 检查上次展示时间和今天是否在同一天
        val currentDate = java.text.SimpleDateFormat(
            "yyyy-MM-dd", java.util.Locale.getDefault()
        ).format(Date())

        // Dates are compared as yyyy-MM-dd text in the default locale; any stored value other than
        // today's text shows the popup and stores today, while the in-memory flag keeps it to one
        // showing per fragment either way.
        if (lastShownDate != currentDate) {
            // 不是同一天，显示弹窗并更新时间
            needShowVipUnlockDramaPopup = false
            showVipUnlockDramaPopup()
            localTaskManager.setVipUnlockDramaPopupShowedTime(currentDate)
        }
    }

    /**
     * The 500 ms post means the dialog opens after the first start has settled; every start
     * schedules another check, and hasShowKocDialog ends the repeats.
     */
    fun checkShowKocDialog() {
        HandlerUtil.postDelay(500) {
            showKocDialogIfReady(this)
        }
    }

    /**
     * Shows the operation popup for the POP_CLOSEDDESK slot and returns whether it was shown. If
     * it was not shown, or the provider is missing, try playback is checked again right away;
     * otherwise that check waits for onDismiss.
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

                // Short-play materials open the player with the slot and material id as scene and
                // data form; the elseLet block holds the jumps for other materials. Novels and
                // chapters jump without closing this page, while other materials finish the
                // activity first.
                override fun onJump(material: Material) {
                    val shortPlay = material.isShortPlay()
                    val branch: Else = if (shortPlay) {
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

    /**
     * Runs after the checkout or H5 pay page closes without payment. An unlocked user simply
     * resumes playback with the manual-pause mark cleared. When a reward ad is allowed, the play
     * cover is loaded, cropped and shown in the reward dialog; a load failure, a recycled bitmap
     * or a failed crop falls back to the operation dialog, as does a disallowed reward ad.
     */
    private fun checkShowRewardAdDialog(videoModel: ExternalVideoModel) {
        // 首先检查是否用户已解锁
        val data = viewModel
        // Resuming here also clears isPrepareUnlock so the next onStartPlay does not stop the
        // video for checkout.
        if (data != null && data.isUnlockUsr) {
            isPrepareUnlock = false
            videoSceneView?.pageView()?.startPlayback()
            videoSceneView?.pageView()?.blockManager?.putData("is_manual_pause", false)
            return
        }

        // 检查是否可以显示激励广告
        if (isCanShowRewardAd()) {
            val episodesPlayId = videoModel.episodesPlayId
            val playInfoPageData = viewModel?.getPlayInfoPageData(episodesPlayId)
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
            return
        }

        // 显示运营弹窗
        checkShowOperationDialog(videoModel)
    }

    /**
     * 在 IO 线程中每隔 200ms 检查一次播放状态，共 5 次
     */
    private fun checkVideoPause() {
        // Five checks 200 ms apart, about one second in all, on the main thread; any check that
        // finds the player paused restarts it.
        checkVideoPauseJob = lifecycleScope.launch(Dispatchers.IO) {
            repeat(5) {
                withContext(Dispatchers.Main) {
                    val pageView = videoSceneView?.pageView()
                    if (pageView?.player?.isPaused == true) {
                        pageView.startPlayback()
                    }
                }
                delay(200)
            }
        }
    }

    /**
     * Brings playback back after a dialog closes. Nothing happens while the retention dialog
     * shows. If a try is allowed, a player not yet in playback state is started, and a paused try
     * is resumed with the manual-pause mark cleared; a try-type video that may no longer try gets
     * its end event. A canPlay of 2 with an empty URL also shows the "no try" toast.
     */
    private fun checkoutTryListenOrWatch(videoModel: ExternalVideoModel) {
        LOG.D(
            "付费点会员激励视频",
            "checkoutTryListenOrWatch: 开始检查, canPlay=${videoModel.canPlay}, url=${videoModel.url}, canTryListenOrWatch=${
                canTryListenOrWatch(videoModel)
            }, isTryListenOrWatch=${isTryListenOrWatch(videoModel)}, collectionTryType=${videoModel.collectionTryType}"
        )
        if (VideoUnlockRewardManager.getInstance().isShowingRetentionDialog) {
            LOG.D("EpisodesDetailsFeedFragment", "checkoutTryListenOrWatch: 正在显示挽留弹窗，不恢复视频播放")
            return
        }
        if (canTryListenOrWatch(videoModel)) {
            // Starting from a non-playback state also clears isPrepareUnlock, so onStartPlay lets
            // this start go ahead.
            if (videoSceneView?.pageView()?.player?.isInPlaybackState() != true) {
                isPrepareUnlock = false
                videoSceneView?.pageView()?.startPlayback()
            } else if (isTryListenOrPlayPause) {
                videoSceneView?.pageView()?.startPlayback()
                videoSceneView?.pageView()?.blockManager?.putData("is_manual_pause", false)
            }
        } else if (isTryListenOrWatch(videoModel)) {
            sendTryEndEvent(videoModel)
        }
        if (videoModel.canPlay == 2 && videoModel.url.isEmpty()) {
            LOG.D(
                "付费点会员激励视频",
                "checkoutTryListenOrWatch: canPlay=2 且 url 为空，准备提示不支持试看/试听, collectionTryType=" + videoModel.collectionTryType
            )
            toastNotTryOrWatch(videoModel)
        }
    }

    /**
     * Removes messages on the current handler posted with the three tokens; called from onDestroy
     * so none runs after the page is gone.
     */
    private fun clearMsg() {
        val currHandler = HandlerUtil.getCurrHandler()
        currHandler.removeCallbacksAndMessages("jump_to_first_page")
        currHandler.removeCallbacksAndMessages("add_end_to_data")
        currHandler.removeCallbacksAndMessages("add_front_to_data")
    }

    /**
     * Reports the cover exposure event named in info, with its duanju id and position.
     */
    private fun coverExpose(info: PlayNameBlockExposeCoverInfo) {
        mViewTrack.doTrackEvent(info.eventName, JSONObject().apply {
            putIfAbsent("duanju_id", info.duanjuId)
            putIfAbsent("position", info.position)
        })
    }

    /**
     * Crops to at most a 2:3 width-to-height ratio, keeping the centre. For 400x900, maxHeight is
     * 600 and cropHeight 300, so rows 150 to 749 are kept; an image at or below 1.5 times its
     * width is returned as it is, and a zero width or height gives null.
     */
    private fun cropBitmap(originalBitmap: Bitmap): Bitmap? {
        val width = originalBitmap.width
        val height = originalBitmap.height

        if (width == 0 || height == 0) {
            return null
        }

        val maxHeight = width * 3 / 2;
        val cropHeight = height - maxHeight

        return if (height > maxHeight) Bitmap.createBitmap(
            originalBitmap,
            0,
            cropHeight / 2,
            width,
            maxHeight
        ) else originalBitmap
    }

    /**
     * Returns true when the collect guide was shown, which stops onBackPressed. With no current
     * model, or when the play is already collected, it returns false; a null collect state counts
     * as not collected, so the guide shows.
     */
    private fun exitCollectGuide(): Boolean {
        val videoModel = currentVideoModel ?: return false
        if (videoModel.collect?.status == true) return false

        val dialog = CollectGuideDialog(requireActivity())
        dialog.setOnButtonClickListener(object : CollectGuideDialog.ButtonClickListener {
            override fun onCancelClick() {
                finishPlay()
                isDialogShowing = false
            }

            override fun onSureClick() {
                videoSceneView?.pageView()?.currentChildManager?.getData(
                    PlayCollectBlock::class.java
                )?.onClick()
                // Finishing is delayed by 50 ms so the collect click is handled before the
                // activity closes.
                HandlerUtil.getCurrHandler().postDelayed(
                    { finishPlay() },
                    50
                )
                isDialogShowing = false
            }
        })
        dialog.show()
        isDialogShowing = true
        return true
    }

    /**
     * Closes the player page. For pages opened from the feed, a playable current item is handed to
     * PlayProgressSync and the player is unbound rather than stopped, while a locked item has its
     * playback stopped. A failed adapter lookup gives a null item and skips this step. Toufang
     * entries switch the main tab to index 3, and shortcut entries that show the offline layout
     * switch to the MainStore tab before the activity finishes.
     */
    internal fun finishPlay() {
        val currentItem = videoSceneView?.pageView()?.run {
            try {
                mAdapter.items[mViewPager.currentItem]
            } catch (e: Exception) {
                null
            } as? ExternalVideoModel
        }
        currentItem?.takeIf { viewModel?.isFromFeed == true }?.let {
            if (it.canPlay == 1) {
                PlayProgressSync.setCurrentVideoItem(it)
                runCatching {
                    HandlerUtil.runOnUiThread { videoSceneView?.pageView()?.controller()?.unbindPlayer() }
                }
            } else {
                runCatching {
                    HandlerUtil.runOnUiThread { videoSceneView?.pageView()?.controller()?.stopPlayback() }
                }
            }
        }

        if (isTF) {
            IMainProvider.insOrNull()?.changeTab(3, null)
        }
        // 从快捷方式进入且离线布局可见时，切换到 MainStore tab
        if (fromScene == "shortcut" && view
                ?.findViewById<View>(R.id.layout_offline)?.isVisible() == true
        ) {
            IMainTabProvider.insOrNull()
                ?.setCurTabIndex(IMainTabProvider.Tab.MainStore.index, IMainTabProvider.Tab.Main)
        }

        activity?.finish()
    }

    /**
     * 检查当前显示的视频数据是否为末尾推荐剧集
     *
     * @return lastSelectedPagePosition 等于 target_count 或 current_count 时返回 true
     */
    private val currentShowVideoDataIsEndRecommend: Boolean
        get() {
            // Compares the selected page index with the play's target_count or current_count. If
            // orders 1 to 20 sit at indices 0 to 19 and the recommendation page follows, that page
            // is at index 20, which matches a count of 20; a missing play-info entry gives false.
            val currentDuanjuId = lastSelectedPagePosition
            if (viewModel?.getPlayInfoPageData(currentPlayId)?.let { currentDuanjuId == it.target_count } == true) {
                return true
            }
            return viewModel?.getPlayInfoPageData(currentPlayId)?.let { currentDuanjuId == it.current_count } == true
        }

    /**
     * True only when the shown item is an ExternalVideoModel whose order equals the play's
     * target_count; other item types and a missing play-info entry give false.
     */
    private val currentShowVideoDataIsLastItem: Boolean
        get() {
            val videoItem = currentShowVideoData
            videoItem?.let {
                if (it !is ExternalVideoModel) return false
                if (it.collectionInfo?.order == (viewModel?.getPlayInfoPageData(
                        currentPlayId
                    )?.target_count)
                ) {
                    return true
                }
            }
            return false
        }

    /**
     * Falls back to Other when the "from" argument is missing or is not an EpisodesFrom value.
     */
    internal val from: IPlayerProvider.EpisodesFrom get() {
        return (arguments?.getSerializable("from") as? IPlayerProvider.EpisodesFrom)
            ?: IPlayerProvider.EpisodesFrom.Other
    }

    /**
     * Maps a play id and 1-based order to an adapter position through the view model; a null
     * result or a position outside the adapter's item range is ignored.
     */
    internal fun gotoOrder(playId: String, order: Int) {
        val jump = viewModel?.getPositionByOrder(playId, order) ?: return
        val pageView = videoSceneView?.pageView() ?: return
        if (jump in 0..<pageView.adapter.itemCount) {
            pageView.swipeToSpecifiedVideo(jump, false)
        }
    }

    /**
     * Marks the payment as done so the close callback that follows skips the reward-ad chain. A
     * recharge refreshes the balance, resumes a paused try and unlocks the shown episode if it is
     * still locked, or tells the page the unlock succeeded. VIP and full-buy results refresh or
     * clear every locked episode. Each path republishes the feed-ad task info; any other order
     * type does nothing beyond setting the flag.
     */
    private fun handlePayOrUnlockSuccess(orderType: OrderType?) {
        isPaySuccess = true
        when (orderType) {
            OrderType.RECHARGE -> {
                ToastUtil.centerShow("恭喜您充值成功，立即为您解锁下一集")
                viewModel?.updateVirtualAccount()
                if (isTryListenOrPlayPause) {
                    videoSceneView?.pageView()?.startPlayback()
                    // 恢复播放并清除手动暂停标记
                    videoSceneView?.pageView()?.blockManager?.putData("is_manual_pause", false)
                }

                val videoModel = currentShowVideoData as? ExternalVideoModel ?: return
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
        // The entry request to open the selection dialog is used once, on the first data delivery.
        if (showChooseDialog) {
            showChooseDialog = false
            showEpisodesDialog()
        }
        if (firstPlayOrder > 0) {
            videoSceneView?.pageView()?.let { pageView ->
                val index = firstPlayOrder - 1
                // firstPlayOrder is 1-based, so order 3 maps to index 2. It is set to -1 when the
                // jump runs, so the jump happens once. The swipe is posted so it runs on a later
                // UI-thread pass, not inside this data callback.
                if (index in 0..data.lastIndex && checkJumpToNextPage(viewModel, index)) {
                    pageView.post { firstPlayOrder = -1; pageView.swipeToSpecifiedVideo(index, false) }
                }
            }
        }
        // Selection is re-run for the current item after a 10 ms delay, after the first-play jump
        // too: its page may not be bound yet when first selected.
        videoSceneView?.pageView()?.let { pageView ->
            pageView.postDelayed({ onPageSelected(pageView.viewPager().currentItem) }, 10L)
        }
        // Requests the page that holds the current item when it is an Idle placeholder; Error
        // placeholders are retried only when selected in onPageSelected.
        videoSceneView?.pageView()?.let { pageView ->
            val item = data.getOrNull(pageView.viewPager().currentItem)
            val placeholder = (item as? EpisodesItemPlaceholderData)
                ?.takeIf { it.type == EpisodesItemPlaceholderData.Type.Idle }
            if (placeholder != null) {
                startRequestPlayVideos(placeholder.episodesPlayId, placeholder.episodesOrder)
            }
            trackGetVideoItem(item)
        }
    }

    /**
     * These handlers pass each LiveData value, null included, to the page's blockManager under a
     * fixed event key; the blocks that read those keys react to them.
     */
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
        // The progress dialog is created on first show and reused; hiding before any show is a
        // no-op.
        if (show) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog()
            }
            progressDialog?.show(activity)
        } else {
            progressDialog?.dismiss()
        }
    }

    /**
     * Builds the one-shot default-speed report used when trackGetSpeedInfo found no item yet.
     * Pages selected before the entry page are skipped, and the first matching page with an
     * ExternalVideoModel reports the remote default speed, or 1.0 when none is cached. The flag is
     * then switched off, so later swipes report nothing.
     */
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
                // With initialFirstPlayOrder 5, only position 4 passes; with 0, the first selected
                // page passes.
                if (initialFirstPlayOrder > 0 && position != initialFirstPlayOrder - 1) return
                val pageView = videoSceneView?.pageView() ?: return
                val list = pageView.adapter?.items ?: return
                // 保护性检查
                val model = list.getOrNull(position) as? ExternalVideoModel ?: return
                // 读取远端下发的默认倍速
                val uiState =
                    EpisodesDetailsFeedViewModel.uiState.replayCache.firstOrNull()
                val speed = uiState?.speedConfig?.remote?.value ?: 1.0f
                mViewTrack.doTrackEvent("task_multiple_speed", JSONObject().apply {
                    putIfAbsent("position", "默认倍速")
                    putIfAbsent("content", "$speed" + "默认")
                    putVideoModelIfAbsent(model)
                })
                isSpeedTrackCallbackActive = false
            }
        }
        videoSceneView?.pageView()?.mViewPager?.registerOnPageChangeCallback(speedTrackCallback!!)
    }

    // 下拉刷新：无数据时重新请求，否则提示已是第一集
    private fun onRefreshFirstEpisode(sceneView: ShortVideoSceneView) {
        // With no data yet, the refresh requests the current page again; otherwise it shows the
        // first-episode toast and ends the refresh at once.
        if (viewModel?.dataSource?.value.isNullOrEmpty()) {
            startRequestPlayVideos()
        } else {
            ToastUtil.showShort("当前已是第一集")
            sceneView.smartRefreshLayout.finishRefresh(0)
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed(false)
    }

    private fun onSpeedClick(view: View) {
        showSpeedPop()
    }

    /**
     * All three checks must pass: a missing compliance provider passes the first, a missing task
     * provider fails the second, and VIP users always fail. The same rule applies to the two
     * checks below, each with its own ad key or none.
     */
    internal fun isCanShowKOCRewardAd(): Boolean {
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

    /**
     * Runs on the IO dispatcher; the reward ad is loaded only when ads are allowed and the play's
     * unlock info shows an unlock reward is still available. A null unlock info loads nothing.
     */
    private fun loadUnlockVideo(playId: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            if (!isCanShowUnlockVideoAd()) return@launch
            //判断剧是否支持激励视频
            val unlockInfo: FeedModeBean? = CheckOutRepository.getUnlockInfo(playId)
            if (unlockInfo != null && VideoUnlockProgressHelper.hasAvailableUnlockReward(unlockInfo)) {
                viewModel?.loadUnlockVideoAd()
            }
        }
    }

    //切换选择剧集
    private fun handlePageSelected(videoModel: ExternalVideoModel) {
        checkoutTryListenOrWatch(videoModel)
    }

    /**
     * Unlocks the episode only when the cached unlock style equals NORMAL; a null style returns
     * before any unlock.
     */
    private fun handleProgress(model: VideoModel) {
        viewModel?.let {
            val unlockStatus = it.unlockStyleLiveData.value ?: return@let
            if (unlockStatus == UnlockStyle.NORMAL.value) {
                it.unlockEpisodesItem(model as ExternalVideoModel, 0, false, true)
            }
        }
    }

    /**
     * 处理resume时的留存弹窗检查
     */
    private fun handleResumeRetention() {
        // Keeps the video paused while the retention dialog is up after a resume.
        if (VideoUnlockRewardManager.getInstance().isShowingRetentionDialog) {
            videoSceneView?.pageView()?.controller()?.pausePlayback()
        }
    }

    private fun handleResumeFloatView() {
        //展示赚钱悬浮球
        refreshOperationFloatViewAndShow()
    }

    /**
     * Acts only when the model has the same play id and order as the shown item. The speed button
     * hides, and its popup closes, when a dialog shows or the shown item is not playable; it shows
     * otherwise. runCatching drops any failure.
     */
    private fun handleStartPlay(model: VideoModel?,isShowDialog: Boolean) {
        kotlin.runCatching {
            if (model?.collectionInfo?.playId == (currentShowVideoData as? VideoModel)?.collectionInfo?.playId &&
                model?.collectionInfo?.order == (currentShowVideoData as? VideoModel)?.collectionInfo?.order) {
                //初始化倍速按钮
                if (isShowDialog || (currentShowVideoData as? ExternalVideoModel)?.canPlay != 1) {
                    tvSpeedSet?.visibility =View.INVISIBLE
                    if (speedPop?.isShowing == true) {
                        speedPop?.dismiss()
                    }
                } else {
                    tvSpeedSet?.visibility =View.VISIBLE
                }
            }
        }
    }

    /**
     * Stores the last watched play id and order in SPHelperTemp; it runs on start, pause, stop and
     * after a try ends, so the stored values follow the most recent event.
     */
    private fun recordCollection(item: VideoModel?) {
        item?.collectionInfo?.playId?.let {
            SPHelperTemp.getInstance().setString("LATEST_WATCH_COLLECTION_CODE", it)
        } //上一次观看的剧集剧ID
        item?.collectionInfo?.order?.let {
            SPHelperTemp.getInstance().setInt("LATEST_WATCH_COLLECTION_SORT", it)
        } //上一次观看的集数
    }


    /**
     * 刷新指定位置的广告曝光信息并上报
     */
    private fun refreshAdInfo(position: Int, item: ADVodItem) {
        // Reports the ad show to idPosManager only the first time this item is seen, but sends
        // get_play_content, with the feed-ad task id when known, on every selection of the ad
        // page; runCatching drops any failure.
        runCatching {
            LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "刷新 位置：$position 的广告曝光信息")
            // 当前位置有广告，尝试曝光
            LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "当前位置有广告，尝试曝光，位置：$position, 是否展示过: ${visibleAdPositionList.contains(item)}")
            if (!visibleAdPositionList.contains(item)) {
                idPosManager?.onAdShow(activity, null)
                visibleAdPositionList.add(item)
            }


            // 上报广告信息
            mViewTrack.doTrackEvent("get_play_content",
                JSONObject().apply {
                    putIfAbsent("xianying_track", "播放器")
                    putIfAbsent("position", "播放器信息流广告")
                    getPlayerFeedAdTaskInfo()?.let {
                        putIfAbsent("resource_id", it.id)
                    }
                })
        }
    }

    /**
     * 记录广告任务信息，实际插入在播放时计算
     */
    private fun reorganizeAdsInDataSource(currentPosition: Int = -1) {
        // Publishes the current feed-ad task info to the blocks under data_key_feed_ad; the actual
        // insert is decided per page in checkAndInsertAdRealtime.
        videoSceneView?.pageView()?.blockManager?.putData(
            "data_key_feed_ad", getPlayerFeedAdTaskInfo()
        )

        LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "广告任务信息已记录，实际插入将在播放时实时计算")
    }


    /**
     * 上报播放内容
     */
    private fun reportAdPlayContent(vodItem: VodItem?) {
        // Skipped for unlocked users. The cast to ExternalVideoModel sits inside runCatching, so
        // any other item type ends the call without sending the event.
        if (viewModel?.isUnlockUsr == true) return
        kotlin.runCatching {
            mViewTrack.doTrackEvent("get_play_content", JSONObject().apply {
                putIfAbsent("xianying_track", "播放器")
                putIfAbsent("position", "解锁模块")
                putIfAbsent("content", "广告解锁")
                viewModel?.closeCashierTaskInfo?.apply {
                    dmp_id?.let { putIfAbsent("crowdpack_id", it) }

                }
                putVideoModelIfAbsent(vodItem as ExternalVideoModel)
            })
        }
    }


    /**
     * 投放统一上报错误
     */
    private fun reportError(msg: String, errorCode: String) {
        // Picks the failure event from the last toufang step. After a successful startplay or
        // getplay, an error counts as a first-frame failure; if that step failed, or the last step
        // was openplay, it counts as a start failure; any other step also gives a first-frame
        // failure.
        if (TextUtils.equals(
                toufangCurrent, "task_toufang_startplay"
            ) || TextUtils.equals(toufangCurrent, "task_toufang_getplay")
        ) {
            if (TextUtils.equals(toufangStatus, "success")) {
                touFangEvent("task_toufang_fistframeplay", "fail", errorCode, msg)
            } else {
                touFangEvent("task_toufang_startplay", "fail", errorCode, msg)
            }
        } else if (TextUtils.equals(toufangCurrent, "task_toufang_openplay")) {
            touFangEvent("task_toufang_startplay", "fail", errorCode, msg)
        } else {
            touFangEvent("task_toufang_fistframeplay", "fail", errorCode, msg)
        }
    }


    /**
     * Fetches the ad task list on the IO dispatcher once per fragment, only for an account with a
     * non-empty name, and then calls requestAdInfoOnMain on the main thread on every call.
     */
    private fun requestAdInfo() {
        lifecycleScope.launch(Dispatchers.IO) {
            if (!TextUtils.isEmpty(account().name) && !isUpdateAdTaskInfo) {
                ITaskProvider.Companion.insOrNull()?.getAdTaskList()
                // Set even when the task provider is missing, so the fetch is not retried in this
                // fragment.
                isUpdateAdTaskInfo = true
            }
            withContext(Dispatchers.Main) {
                requestAdInfoOnMain()
            }

        }
    }

    /**
     * 重置插屏广告弹窗标记并移除待展示的广告任务
     */
    private fun resetAdFlag() {
        // Undoes what onBackPressed sets for the retain dialog: it clears the is_show_dialog extra
        // and cancels and drops any pending interstitial runnable.
        viewModel?.interstitialAdPosManager?.let {
            it.setExtras(Bundle().apply {
                putBoolean("is_show_dialog", false)
            })

        }
        viewModel?.showAdRunnable?.apply {
            HandlerUtil.getCurrHandler().removeCallbacks(this)
        }
        viewModel?.showAdRunnable = null
    }

    /**
     * 重置试看状态标识
     */
    private fun resetTryListenOrPlayFlag() {
        // Called on stop and unbind so that the next playback of a try video sends its start event
        // again.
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
        // Asks the current page to show its checkout dialog; the item argument is not used.
        videoSceneView?.pageView()?.currentChildManager?.putData(
            "on_track_event",
            "event_checkout_dialog_need_show"
        )
    }

    /**
     * 试看结束事件
     */
    fun sendTryEndEvent(item: ExternalVideoModel) {
        // tryType 1 sends the listen-end event and 2 the watch-end event; any other value sends
        // nothing.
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
        // Only tryType 2 gets pause and resume events; listen tries send none.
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

    /**
     * For toufang entries, every start sends startplay and getplay success and stores the play id
     * with the click time, so the stored values follow the latest episode started.
     */
    private fun setTouFangData(item: VideoModel?) {
        if (!isTF) return
        touFangEvent("task_toufang_startplay", "success")
        touFangEvent("task_toufang_getplay",  "success")
        val playId = item?.collectionInfo?.playId
        if (playId != null) {
            SPHelperTemp.getInstance().setString("EXTRA_PLAY_VIDEO_ID", playId)
            SPHelperTemp.getInstance().setString("EXTRA_TOUFANGCLICKTIME", touFangClickTime)
        }
    }

    /**
     * Opens the selection dialog built on EpisodesDetailsFeedViewModel and marks a dialog as
     * showing.
     */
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

    // 余额不足：取本剧收银台后拉起充值（取不到时走 H5 充值）
    private fun onRecharge(videoModel: ExternalVideoModel) {
        // Triggered by the view model's recharge LiveData; a fetch failure becomes null, which
        // sends showRechargeDialog to the H5 pay page.
        lifecycleScope.launch {
            val playId = videoModel.collectionInfo?.playId ?: currentPlayId
            showRechargeDialog(videoModel, runCatching { CheckOutRepository.getCheckOutInfo(playId) }.getOrNull())
        }
    }

    /**
     * Opens recharge for a locked episode. Any visible selection dialog is closed first and ad
     * info is requested. With no checkout data, the episode is written to MMKV storage and the H5
     * half-page pay opens; otherwise CheckoutFragment is added into fl_checkout on the back stack.
     */
    fun showRechargeDialog(videoModel: ExternalVideoModel, feedModeBean: FeedModeBean?) {
        childFragmentManager.findFragmentByTag("com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.dialog")?.takeIf { it is ShortVideoSelectionDialogFragment }
            ?.let { it as ShortVideoSelectionDialogFragment }?.let { dialog ->
                if (dialog.isVisible) {
                    dialog.dismissAllowingStateLoss()
                    isDialogShowing = false
                }
            }
        requestAdInfo()
        // The H5 page reads episode_data from the bridgeStorage MMKV instance, so the JSON must be
        // written before ZYPayUtil.pay opens the page. black_vip_type falls back to 2 when there
        // is no view model or play info.
        if (feedModeBean == null) {
           val  kv  = MMKV.mmkvWithID("bridgeStorage")
            val json = JSONObject()

            json.put("duanju_id", videoModel.collectionInfo?.playId ?: "")
            json.put("duanju_name", videoModel.collectionInfo?.playName ?: "")
            json.put("juji_id", videoModel.juJiId?.toString() ?: "")
            json.put("juji_name", videoModel.collectionInfo?.order?.toString() ?: "")
            json.put("price", videoModel.price.toString())
            val feedViewModel: EpisodesDetailsFeedViewModel? = viewModel
            if (feedViewModel != null) {
                json.put("black_vip_type", feedViewModel.getPlayInfoPageData(videoModel.collectionInfo?.playId ?: "")?.black_vip_type ?: 2)
            } else {
                json.put("black_vip_type", 2)
            }
            kv.encode("episode_data", json.toString())
            val challengeUrl = http().getHostPath(IHttp.Host.H5) + (feedCfgOrNull()?.h5PathRechargeHalf ?: "")
            ZYPayUtil.pay(requireActivity(), challengeUrl, mutableMapOf("backgroundTransparent" to "1"), object :
                ZYPayListener {
                // Closing the pay page after a success only clears isPaySuccess; closing without
                // payment runs the reward-ad chain.
                override fun onActivityDestroyed() {
                    LOG.E("EpisodesDetailsFeedFragment", "ZYPayListener#onActivityDestroyed isPaySuccess =$isPaySuccess")
                    if (isPaySuccess) {
                        isPaySuccess = false
                        return
                    }
                    checkShowRewardAdDialog(videoModel)
                }

                // Errors are only reported, with code 9999 and an empty message when none is
                // given; no dialog follows from this callback.
                override fun onError(platformMedia: ZYPlatformMedia?, code: String?, msg: String?) {
                    LOG.E("EpisodesDetailsFeedFragment", "ZYPayListener#onError code =$code msg =$msg")
                    PlayRechargeErrorTech(code ?: "9999", msg ?: "")
                        .report()
                }

                override fun onAutoBuyClick(autoBuyStatus: Boolean) = Unit

                override fun onBuyBookSucceed(bookId: String?) = Unit

                // Marks success first so the later onActivityDestroyed skips the reward-ad chain.
                // allBuy clears every locked episode, virtualCurrency refreshes the balance and
                // unlocks the shown episode if it is still locked, vip refreshes privileges and
                // clears locks; any other type just republishes ad info.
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
                            if (vodItem != null && vodItem.canPlay != 1) {
                                viewModel?.unlockEpisodesItem(
                                    vodItem,
                                    0, true
                                )
                            }
                        }

                        "vip" -> {
                            IMine.insOrNull()?.updatePrivilegeInfo()
                            viewModel?.clearAllCantPlayEpisodes()
                        }
                    }
                    reorganizeAdsInDataSource(-1)
                }
            })
        } else {
            // The checkout gets the balance as text, "0" when unknown, and three callbacks:
            // success blocks the daily VIP popup and applies the result, close either consumes a
            // prior success or runs the reward-ad chain, and the third opens the operation dialog.
            feedModeBean.videoModel = videoModel
            val checkoutFragment = CheckoutFragment(feedModeBean, viewModel?.virtualAccountBeanLiveData?.value?.total_amount?.let {
                it.toString()}?:"0",viewModel,
                {
                    needShowVipUnlockDramaPopup = false
                    handlePayOrUnlockSuccess(it)
                },
                {
                    // A close after a success clears both flags, so the next start is not held for
                    // checkout and no reward-ad dialog opens.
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
            // commit throws IllegalStateException once state is saved; the fallback commits
            // anyway, at the cost of losing the transaction if state is restored.
            try {
                ft.commit()
            } catch(e: IllegalStateException) {
                ft.commitAllowingStateLoss()
            }
        }
    }


    /**
     * Builds the reward-ad dialog on the top activity with the cropped cover. It cannot be
     * cancelled by touch or back, so it closes only through the close icon or the content tap.
     * With no top activity the dialog is null and nothing shows, though the click listeners are
     * still set.
     */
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
        val dialog = ActivityStack.getInstance().topActivity?.let { topActivity ->
            IDialog.newDialog(topActivity)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setDimAmount(0.85f)
                .setWindowWidth(Util.dipToPixel2(272))
                .setWindowHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentView(root)
                .setOnDialogListener(object : OnDialogListener {

                    // After showing, it reports the pop event, gives the blocks the ad resource
                    // id, or an empty one, and reports the entrance exposure to the ad SDK.
                    override fun onAfterShow(dialog: IDialog?) {
                        (mViewTrack as ITrackable).doTrackEvent(
                            "pop_window",
                            JSONObject().apply {
                                putVideoModelIfAbsent(videoModel)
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


                    // Posts the remaining free ad count to rewardVideoNum. Exposure is reported
                    // only when the previous value was exactly 0: a previous 0 with 3 remaining
                    // posts 3 and may report, while a previous 2 just posts the new count. A
                    // missing task provider leaves the count unchanged.
                    override fun onDismiss(dialog: DialogInterface?) {
                        viewModel?.let {
                            videoModel.let e@{ video ->
                                val freeNum = ITaskProvider.insOrNull()
                                    ?.getAdRemainNum(it.closeCashierTaskInfo) ?: return@e
                                val rewardNum = it.rewardVideoNum.value
                                if (rewardNum == null || rewardNum != 0) {
                                    it.rewardVideoNum.postValue(freeNum)
                                    return@e
                                }

                                it.rewardVideoNum.postValue(freeNum)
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

        // Closing reports the click and moves on to the operation dialog, whose result then
        // decides whether the try resumes.
        ivClose.setOnClickListener {
            (mViewTrack as ITrackable).doTrackEvent(
                "click_window",
                JSONObject().apply {
                    putVideoModelIfAbsent(videoModel)
                    putIfAbsent("window_name", "广告解锁")
                    putIfAbsent("content", "关闭")
                    viewModel?.closeCashierTaskInfo?.id?.let {
                        putIfAbsent("resource_id", it)
                    }
                }
            )
            dialog?.dismiss()

            checkShowOperationDialog(videoModel)
        }

        // The content tap starts the ad unlock and closes the dialog; a running try is checked
        // again, otherwise an allowed try only has isPrepareUnlock cleared so the next start is
        // not held.
        llContent.setOnClickListener {
            (mViewTrack as ITrackable).doTrackEvent(
                "click_window",
                JSONObject().apply {
                    putVideoModelIfAbsent(videoModel)
                    putIfAbsent("window_name", "广告解锁")
                    putIfAbsent("content", "广告解锁")
                    viewModel?.closeCashierTaskInfo?.id?.let {
                        putIfAbsent("resource_id", it)
                    }
                })

            viewModel?.unlockEpisodesByAd(videoModel, false)
            dialog?.dismiss()
            if (isTryListenOrPlayIng) {
                checkoutTryListenOrWatch(videoModel)
            } else if (canTryListenOrWatch(videoModel)) {
                isPrepareUnlock = false
            }
        }
        // 广告解锁文案
        tvRewardMsg.text = viewModel?.closeCashierTaskInfo?.unRewardSubTask?.title
    }

    /**
     * Builds the popup once and reuses it; a tap while it shows only closes it. Each option
     * switches the speed and sets the button label, with 1x going back to the default label.
     * Before each showing, the entries are relabelled and the current speed highlighted; the popup
     * hangs 5 dp up from the button's end edge.
     */
    private fun showSpeedPop() {
        val view = tvSpeedSet ?: return
        if (speedPop == null) {
            val contentView = LayoutInflater.from(RePlugin.getPluginContext()).inflate(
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
        speedPop?.showAsDropDown(view, 0, - dpToPx(5).toInt(), Gravity.END)
        trackClickSpeedBtn()
    }

    /**
     * Shows the unlock-benefits popup at the top centre, 90 dp plus the status bar height from the
     * top, for 2000 ms; without an activity nothing shows.
     */
    private fun showVipUnlockDramaPopup() {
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
     * Requests a 30-order window that starts at PageComputeHelper's start index for the order; a
     * start of 31 would request orders 31 through 60, assuming the view model treats the end as
     * inclusive.
     */
    fun startRequestPlayVideos(
        playId: String = currentPlayId,
        order: Int = currentVideoSort,
    ) {
        val sortStart = PageComputeHelper.getPageStartIndex(order)
        val sortEnd = sortStart + 29
        viewModel?.requestPlayVideos(playId, sortStart, sortEnd)
    }

	override fun vmClazz(): Class<EpisodesDetailsFeedViewModel> {
		return EpisodesDetailsFeedViewModel::class.java
	}

	/**
	 * Applies a speed choice. isDefault skips the click report, the toast and saving the user's
	 * speed. When the speed changes, the duration tracker is restarted so time is split at the
	 * change, and the player speed is set if it differs; the same speed only closes the popup and
	 * reports the click.
	 */
	fun switchSpeed(speed: Float, isDefault: Boolean = false) {
		speedPop?.dismiss()
		if (!isDefault) {
			trackClickSpeedItem(speed.toString())
		}
		val cacheSpeed = PlaySpeedRecordUtils.getCurrentSpeed()
		if (cacheSpeed != speed) {
			PlaySpeedRecordUtils.setCurrentSpeed(speed)
			durationTrack?.pause()
			durationTrack?.start(currentPlayVideoData?.vid)
			if (!isDefault) {
				ToastUtil.centerShow("倍速已切换到${speed}X")
				viewModel?.updateUserSpeedState(speed)
			}
			videoSceneView?.pageView()?.player
			val player = videoSceneView?.pageView()?.controller()?.let {
				it.player()
			}
			if (player?.speed != PlaySpeedRecordUtils.getCurrentSpeed()) {
				player?.speed = PlaySpeedRecordUtils.getCurrentSpeed()
			}
		}
	}

	/**
	 * 重新拉取数据，因为可能从充值回来
	 */
	private fun syncIfNeed() {
		// Runs on every resume. A change in login or VIP state requests the current page again;
		// otherwise, after a pay round trip, a still-locked current episode goes through
		// rechargeAfter. The snapshot is then refreshed and the pay flag cleared.
		val account = account()
		if (isLogin != account.isLogin || isVip != account.isVip()) {
			startRequestPlayVideos()
		} else {
			if (isGotoPay) {
				//充会员返回，重新请求接口
				currentVideoModel?.also {
					if (it.canPlay != 1)
						viewModel?.rechargeAfter(it)
				}
			}
		}
		updateUserStatus()
		isGotoPay = false
	}

	/**
	 * collectionTryType 2 shows the no-try-watch toast and 1 the no-try-listen toast, each for 800
	 * ms with a matching track event; any other value does nothing.
	 */
	private fun toastNotTryOrWatch(videoModel: ExternalVideoModel) {
		LOG.D(
			"付费点会员激励视频",
			"toastNotTryOrWatch: 被调用, canPlay=${videoModel.canPlay}, collectionTryType=${videoModel.collectionTryType}, tryType=${videoModel.tryType}"
		)
		val defaultDuration = 0.8 * 1000L
		when (videoModel.collectionTryType) {
			2 -> {
				val tip = "本集不支持试看"
				ToastUtil.centerShow(tip, defaultDuration.toLong())
				trackTryListenOrWatchEvent(tip, tip, videoModel)
			}

			1 -> {
				val tip = "本集不支持试听"
				ToastUtil.centerShow(tip, defaultDuration.toLong())
				trackTryListenOrWatchEvent(tip, tip, videoModel)
			}
		}
	}

	/**
	 * 投放埋点上报，并记录当前投放事件及结果。
	 *
	 * reqResult: success / fail
	 * errorCode: 失败时的错误码，成功时为空
	 * errMsg: 失败时的错误描述，成功时为空
	 * 同时附带当前剧集的 juji_id、juji_name
	 */
	private fun touFangEvent(eventName: String, reqResult: String, errorCode: String = "", errMsg: String = "") {
		// The current event and result are recorded only when the hoist provider exists, so
		// reportError and toufangBack see only events that were sent. The builder adds juji fields
		// when the shown item is an ExternalVideoModel.
		IHoistProvider.insOrNull()?.let { provider ->
			toufangCurrent = eventName
			toufangStatus = reqResult
			provider.sendEvent(eventName, reqResult, errorCode, errMsg) {
				val model = currentShowVideoData as? ExternalVideoModel
				model ?: return@sendEvent
				kotlin.runCatching {
					put("juji_id", model.juJiId.toString())
					put("juji_name", model.episodesJuJiName)
				}
			}
		}
	}

	/**
	 * 用户主动退出播放页时上报投放失败事件
	 */
	private fun toufangBack() {
		// Called from onDestroy: for a toufang entry with a current video, it sends the user-exit
		// failure that matches the last step reached, and sends nothing after a first-frame event.
		if (!isTF) return
		if (currentPlayVideoData == null) return
		when {
			TextUtils.equals(toufangCurrent, "task_toufang_startplay")
					|| TextUtils.equals(toufangCurrent, "task_toufang_getplay") -> {
				if (TextUtils.equals(toufangStatus, "success")) {
					touFangEvent("task_toufang_fistframeplay", "fail", "xy10009", "用户主动退出播放页")
				} else {
					touFangEvent("task_toufang_startplay", "fail", "xy10008", "用户主动退出播放页")
				}
			}

			TextUtils.equals(toufangCurrent, "task_toufang_openplay") -> {
				touFangEvent(
					"task_toufang_startplay",
					"fail",
					"xy10008",
					"用户主动退出播放页"
				)
			}
		}

	}

	//操作-返回
	private fun trackClickBack(fromSystem: Boolean) {
		// A system back reports as a left swipe and a button back as a return. A shown item with
		// canPlay 2 overwrites position with put, because putIfAbsent would keep the earlier
		// value.
		val viewTrack = mViewTrack as ITrackable
		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		if (fromSystem) {
			putIfAbsent(json, "position", "左滑")
			putIfAbsent(json, "content", "滑动")
			putIfAbsent(json, "slide_type", "slideleft")
		} else {
			putIfAbsent(json, "position", "返回")
			putIfAbsent(json, "content", "返回")
		}
		if ((currentShowVideoData as? ExternalVideoModel)?.canPlay == 2) {
			kotlin.runCatching {
				json.put("position", "解锁模块")
			}
		}
		json.putVideoModelIfAbsent(currentShowVideoData as? ExternalVideoModel)
		viewTrack.doTrackEvent("click_play_content", json)
	}

	/**
	 * 点击完播的单个剧集
	 */
	fun trackClickPlayEndItem(event: PlayEndClickEvent) {
		// Automatic advances to a recommended play are not reported as clicks.
		if (event.auto) {
			return
		}
		val viewTrack = mViewTrack as ITrackable
		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		putIfAbsent(json, "position", "完播模块")
		putIfAbsent(json, "duanju_id", event.data.id)
		putIfAbsent(json, "duanju_name", event.data.name)
		putIfAbsent(json, "main_duanju_id", currentPlayId)
		putIfAbsent(json, "main_duanju_name", viewModel?.getPlayInfoPageData(currentPlayId)?.name)
		viewTrack.doTrackEvent("click_play_content", json)
	}

	//点击倍速
	private fun trackClickSpeedBtn() {
		val viewTrack = mViewTrack as ITrackable
		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		putIfAbsent(json, "position", "倍速按钮")
		putIfAbsent(json, "content", tvSpeedSet?.text?.toString())
		json.putVideoModelIfAbsent(currentShowVideoData as? ExternalVideoModel)
		viewTrack.doTrackEvent("click_play_content", json)
	}

	//点击倍速档位
	private fun trackClickSpeedItem(speed: String) {
		val viewTrack = mViewTrack as ITrackable
		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		putIfAbsent(json, "position", "倍速设置")
		putIfAbsent(json, "content", speed)
		json.putVideoModelIfAbsent(currentShowVideoData as? ExternalVideoModel)
		viewTrack.doTrackEvent("click_play_content", json)
	}


	/**
	 * Sends enter_play_page at most once per resume, and only while resumed. A push aimed at the
	 * player adds the push fields and clears the push target, so later entries are not marked as
	 * push. putIfAbsent then adds is_pushin false only when the push path did not already set it.
	 */
	private fun trackEnterPage(vodItem: VodItem) {
		if (!isResumed) {
			return
		}
		if (!canTrackEnterPage) {
			return
		}
		val videoModel = vodItem as? ExternalVideoModel ?: return

		val viewTrack = mViewTrack as ITrackable

		val json = JSONObject()
		putIfAbsent(json, "xianying_track", "播放器")
		json.putVideoModelIfAbsent(videoModel)
		val requestId = viewModel?.chainIds?.get(videoModel.collectionInfo?.playId)
		putIfAbsent(json, "request_id", requestId)

		val pushJump = IPushCfgProvider.insOrNull()
		if (pushJump != null) {
			if (pushJump.getPushJumpTarget() == PushJump.TargetPage.player) {
				kotlin.runCatching {
					json.put("is_pushin", true)
				}
				putIfAbsent(json, "push_type", pushJump.getPushType())
				putIfAbsent(json, "push_id", pushJump.getPushID())
				putIfAbsent(json, "copy_writing_id", pushJump.copyWritingId)
				pushJump.clearJumpTarget()
			}

			if (FeedProviderImpl.isPush(from)) {
				pushJump.getPushData()?.reportTechTracePlayerBehavior("曝光")
			}
		}
		putIfAbsent(json, "is_pushin", false)
		viewTrack.doTrackEvent("enter_play_page", json)
		canTrackEnterPage = false
	}

	/**
	 * Posted to the page view so the adapter has its items. It reports the default speed for the
	 * entry page, index initialFirstPlayOrder - 1, or for the current page; if that item is not a
	 * loaded video yet, it arms the ViewPager callback to report on a later selection instead.
	 */
	fun trackGetSpeedInfo(speed: Float) {
		videoSceneView?.pageView()?.post {
			val position = if (initialFirstPlayOrder > 0) {
				initialFirstPlayOrder - 1
			} else {
				videoSceneView?.pageView()?.mViewPager?.currentItem ?: 0
			}
			val videoModel: ExternalVideoModel? = videoSceneView?.pageView()?.adapter?.items?.getOrNull(position) as? ExternalVideoModel
			LOG.D("EpisodesDetailsFeedFragment", "trackGetSpeedInfo speed:$speed videoModel:$videoModel")
			if (videoModel == null) {
				LOG.D("EpisodesDetailsFeedFragment", "trackGetSpeedInfo videoModel is null")
				isSpeedTrackCallbackActive = true
				return@post
			} else {
				LOG.D("EpisodesDetailsFeedFragment", "trackGetSpeedInfo videoModel is not null")
			}
			val viewTrack = mViewTrack as ITrackable
			val json = JSONObject()
			putIfAbsent(json, "position", "默认倍速")
			putIfAbsent(json, "content", "${speed}" + "默认")
			json.putVideoModelIfAbsent(videoModel)
			viewTrack.doTrackEvent("task_multiple_speed", json)
		}
	}

	/**
	 * Runs 10 ms later. A pending speed report is cleared and retried, which may arm it again. The
	 * task_play_controller event with type 10 is sent only when a chain id exists for the play.
	 */
	private fun trackGetVideoItem(vodItem: VodItem?) {
		HandlerUtil.postDelay(10) {
			val videoModel: ExternalVideoModel = (vodItem as? ExternalVideoModel) ?: return@postDelay
			if (isSpeedTrackCallbackActive) {
				isSpeedTrackCallbackActive = false
				trackGetSpeedInfo(PlaySpeedRecordUtils.getCurrentSpeed())
			}

			val activeId = viewModel?.chainIds?.get(videoModel.collectionInfo?.playId)
					?: return@postDelay
			IHoistProvider.insOrNull()?.sendEvent(
				"task_play_controller",
				"activeId" to activeId,
				"eventType" to "10",//进入剧集
				"bzToken" to videoModel.bzToken,
			)
		}
	}

    // 页面可见且仍展示同一视频项时，上报获取播放内容埋点
    private fun trackGetVideoItemIfCurrent(lastGetVideoItem: VodItem) {
        // Reports only while resumed, only for the item still shown, and only once per item by
        // identity. A playable video gets feed-content fields, a locked one gets unlock-module
        // fields plus an ad-unlock report when the reward exposure check passes, and a
        // recommendation page reports its first entry.
        if (!isResumed) {
            return
        }
        if (lastGetVideoItem !== currentShowVideoData) {
            return
        }
        if (this.lastGetVideoItem === lastGetVideoItem) {
            return
        }
        trackEnterPage(lastGetVideoItem)
        if (lastGetVideoItem is ExternalVideoModel) {
            if (viewModel?.isUnlockUsr == false) {
                mViewTrack.doTrackEvent("get_play_content", JSONObject().apply {
                    putIfAbsent("xianying_track", "播放器")
                    if (lastGetVideoItem.canPlay == 1) {
                        putIfAbsent("position", "dynamic_feed_content")
                        putIfAbsent(
                            "is_collectstatus",
                            (lastGetVideoItem as VideoModel).isCollected().toString()
                        )
                        putIfAbsent(
                            "request_id",
                            viewModel?.chainIds?.get(lastGetVideoItem.collectionInfo?.playId) ?: ""
                        )
                    } else {
                        putIfAbsent("position", "解锁模块")
                        putIfAbsent("content", "充值解锁")
                        viewModel?.closeCashierTaskInfo?.dmp_id?.let {
                            putIfAbsent("crowdpack_id", it)
                        }
                    }
                    putVideoModelIfAbsent(lastGetVideoItem)
                })
                if (lastGetVideoItem.canPlay != 1 && viewModel?.reportRewardExpose() == true) {
                    reportAdPlayContent(lastGetVideoItem)
                }
            }
        } else if (lastGetVideoItem is PlayEndRecommendBean) {
            mViewTrack.doTrackEvent("get_play_content", JSONObject().apply {
                putIfAbsent("xianying_track", "播放器")
                putIfAbsent("position", "完播模块")
                putIfAbsent("duanju_id", lastGetVideoItem.list?.firstOrNull()?.id)
                putIfAbsent("duanju_name", lastGetVideoItem.list?.firstOrNull()?.name)
                putIfAbsent("main_duanju_id", currentPlayId)
                putIfAbsent(
                    "main_duanju_name",
                    viewModel?.getPlayInfoPageData(currentPlayId)?.name
                )
            })
        }
        this.lastGetVideoItem = lastGetVideoItem
    }

    /**
     * Reports the reward ad playing with the close-cashier task id, or an empty one.
     */
    private fun trackRewardAdPlay() {
        mViewTrack.doTrackEvent("get_play_content", JSONObject().apply {
            putIfAbsent("xianying_track", "播放器")
            putIfAbsent("resource_id", viewModel?.closeCashierTaskInfo?.id ?: "")
            putIfAbsent("position", "激励视频解锁广告")
        })
    }

    private fun trackTryListenOrWatchEvent(
        windowName: String,
        content: String,
        videoModel: ExternalVideoModel
    ) {
        mViewTrack.doTrackEvent("get_toast_content", JSONObject().apply {
            putVideoModelIfAbsent(videoModel)
            putIfAbsent("window_name", windowName)
            putIfAbsent("content", content)
            putIfAbsent("position", "解锁模块")
        })
    }

    /**
     * Inserts the ad right after the current video in the ad-inclusive list: a video at index 4
     * puts the ad at 5. The last episode, a recommendation page next in the plain list, an index
     * past the end, or an ad already at that slot stop the insert; an existing ad still counts as
     * inserted, so counting restarts from it.
     */
    private fun tryInsertAdAtNextPosition(
        currentPosition: Int,
        currentVideoModel: ExternalVideoModel
    ) {
        // 在带广告的列表中查找当前视频项的位置
        val vmDataSource =
            viewModel?.dataSource?.value ?: return
        val vmDataSourceForAD =
            viewModel?.dataSourceWithAD?.value ?: return
        val targetVideoItemPosition = vmDataSourceForAD.indexOf(currentVideoModel)
        val adInsertPosition = targetVideoItemPosition + 1

        if (currentVideoModel.collectionInfo?.order == currentVideoModel.collectionInfo?.currentCount) {
            LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "当前视频是最后一集, 无法插入广告")
            return
        }

        if (vmDataSource.getOrNull(currentPosition + 1) is PlayEndRecommendBean) {
            LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "下一个视频是剧尾推荐, 跳过插入")
            return
        }

        // 边界检查
        if (adInsertPosition >= vmDataSourceForAD.size) {
            LOG.D(
                "EpisodesDetailsFeedFragmentFEED_AD",
                "下一个位置(${adInsertPosition})越界，无法插入广告"
            )
            return
        }

        // 检查下一个位置是否已经是广告项
        val nextItem = vmDataSourceForAD[adInsertPosition]
        if (nextItem is ADVodItem) {
            LOG.D(
                "EpisodesDetailsFeedFragmentFEED_AD",
                "下一个位置(${adInsertPosition})已存在广告，跳过插入"
            )
            lastAdInsertCount = watchedCountableVideoCount

            return
        }

        // 在下一个位置插入广告
        LOG.D(
            "EpisodesDetailsFeedFragmentFEED_AD",
            "在位置 ${adInsertPosition} 插入广告（当前视频集数: ${currentVideoModel.episodesOrder}, " +
                    "可计数视频计数: $watchedCountableVideoCount）"
        )
        tryInsertAdItem(adInsertPosition)
    }

    /**
     * Needs an ad view from idPosManager. Only when the view model accepts the insert are the
     * slot, the last ad page index and lastAdInsertCount updated; a failure leaves the counts so
     * the next counted video retries.
     */
    private fun tryInsertAdItem(insertPos: Int) {
        LOG.D("EpisodesDetailsFeedFragmentFEED_AD", "尝试插入广告，位置：$insertPos")

        val adView = idPosManager?.getAdView(activity, null)

        if (adView != null) {
            if (viewModel?.insertVodItem(
                    insertPos, ADVodItem(
                        adView
                    )
                ) == true
            ) {
                LOG.D(
                    "EpisodesDetailsFeedFragmentFEED_AD",
                    "插入广告成功，位置：$insertPos, 更新计数状态"
                )
                viewModel?.insertedAdPositionMap?.put(insertPos, true)
                setLastInsertAdPageIndex(insertPos)
                lastAdInsertCount = watchedCountableVideoCount
            }
        }
    }

    /**
     * Marks the option equal to the cached remote default with the default suffix and highlights
     * the one equal to the current speed. Floats are compared exactly, so a speed outside the five
     * options gets no highlight; each call resets all colours to white first.
     */
    private fun updatePopContent() {
        val uiState =
            EpisodesDetailsFeedViewModel.uiState.replayCache.firstOrNull() as UIState?
        val currentSpeed = uiState?.speedConfig?.remote?.value ?: 1.0f
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_75)?.run {
            setTextColor(Color.WHITE)
            text = "0.75X" + if (currentSpeed == 0.75f) " (默认)" else ""
        }
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_100)?.run {
            setTextColor(Color.WHITE)
            text = "1.0X" + if (currentSpeed == 1.0f) " (默认)" else ""
        }
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_1250)?.run {
            setTextColor(Color.WHITE)
            text = "1.25X" + if (currentSpeed == 1.25f) " (默认)" else ""
        }
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_150)?.run {
            setTextColor(Color.WHITE)
            text = "1.5X" + if (currentSpeed == 1.5f) " (默认)" else ""
        }
        speedPop?.contentView?.findViewById<TextView>(R.id.tv_200)?.run {
            setTextColor(Color.WHITE)
            text = "2.0X" + if (currentSpeed == 2.0f) " (默认)" else ""
        }

        // The accent colour is read from this fragment's resources.
        val hightColor = this.resources.getColor(R.color.vest_color_accent)

        when (PlaySpeedRecordUtils.currentSpeed) {
            0.75f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_75)?.setTextColor(hightColor)
            }

            1.0f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_100)?.setTextColor(hightColor)
            }

            1.25f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_1250)
                    ?.setTextColor(hightColor)
            }

            1.5f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_150)?.setTextColor(hightColor)
            }

            2.0f -> {
                speedPop?.contentView?.findViewById<TextView>(R.id.tv_200)?.setTextColor(hightColor)
            }
        }
    }

    /**
     * Snapshot read by syncIfNeed on the next resume.
     */
    private fun updateUserStatus() {
        val account = account()
        isLogin = account.isLogin()
        isVip = account.isVip
    }

    val kocName: String
        get() = kocWord

    /**
     * ActionStart raises datasourceMaxState to 40 and StateStarted to 50; since the setter ignores
     * smaller values, the highest stage reached is what onDestroy reports for push entries.
     */
    override fun dispatchPlaybackEvent(event: Event) {
        super.dispatchPlaybackEvent(event)
        if (event is ActionStart) {
            datasourceMaxState = 40
            if (FeedProviderImpl.isPush(from)) {
                IPushCfgProvider.insOrNull()?.getPushData()?.let {
                    it.reportTechTracePlayerBehavior("播放action")
                }
            }
        } else if (event is StateStarted) {
            datasourceMaxState = 50
            if (FeedProviderImpl.isPush(from)) {
                IPushCfgProvider.insOrNull()?.getPushData()?.let {
                    it.reportTechTracePlayerBehavior("播放state")
                }
            }
        }
    }

    fun getDatasourceMaxState(): Int {
        return datasourceMaxState
    }

    fun getLastInsertAdPageIndex(): Int {
        return viewModel?.lastInsertAdPageIndex ?: -1
    }

    /**
     * Returns false only when the item at playIndex is the recommendation page and playIndex is
     * below a positive totalCount. With totalCount 20, a recommendation at index 12 blocks the
     * move, while one at index 20 allows it; a null view model or an index past the list allows
     * it.
     */
    fun checkJumpToNextPage(viewModel: EpisodesDetailsFeedViewModel?, playIndex: Int): Boolean {
        viewModel?.run {
            val dataSource = dataSource.value ?: emptyList()
            val nextPosition = playIndex
            if (dataSource.getOrNull(nextPosition) is PlayEndRecommendBean) {
                if (totalCount > 0 && nextPosition < totalCount) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Feed-ad task config; its start number and ratio feed the two properties below, both 0 when
     * the task or provider is missing, which turns feed ads off.
     */
    fun getPlayerFeedAdTaskInfo(): ADTaskInfo? {
        return ITaskProvider.insOrNull()?.getAdTaskInfo("paid_player_feed")
    }

    val minEpisodeOrder: Int
        get() = getPlayerFeedAdTaskInfo()?.ad_start_num ?: 0
        
    val pageInterval: Int
        get() = getPlayerFeedAdTaskInfo()?.ad_ratio ?: 0

    /**
     * Reads only the videoInfo bundle; without it nothing changes. With action_choose_episodes and
     * a VIDEO_SORT above 0, it jumps within the current play, and kocWord becomes empty when the
     * key is absent.
     */
    fun handleNewIntent(intent: Intent) {
        val bundle = intent.getBundleExtra("videoInfo") ?: return
        fromScene = bundle.getString("from_scene") ?: ""

        val actionChooseEpisodes = bundle.getBoolean("action_choose_episodes", false)

        if (actionChooseEpisodes) {
            val videoSort = intent.getIntExtra("VIDEO_SORT", -1)
            if (videoSort > 0) {
                gotoOrder(currentPlayId, videoSort)
            }
        }
        kocWord = bundle.getString("key_bundle_koc_word", "")

    }

    /**
     * Sets up the feed ad manager, whose finished ad video moves to the next page and whose click
     * is reported, and starts loading an ad. Without a view model it stops here. It then connects
     * red-pack flows and LiveData observers and makes the first request: the window around
     * firstPlayOrder, or the play record when there is none.
     */
    @SuppressLint("CheckResult")
    override fun initData() {
        super.initData()
        idPosManager =
            IAdProvider.insOrNull()?.getAdPosManager(activity, null, "ad_type_player_feed")
        idPosManager?.transact(callback = object : Callback {
            override fun onReply(bundle: Bundle?, vararg args: Any?) {
                when (bundle?.get("action")) {
                    "ad_video_finish" -> videoSceneView?.pageView()?.swipeToNextVideo()
                    "ad_click" -> {
                        mViewTrack.doTrackEvent(
                            eventName = "click_play_content",
                            body = JSONObject().apply {
                                putIfAbsent("content", "广告详情")
                                putIfAbsent("position", "播放器信息流广告")
                                getPlayerFeedAdTaskInfo()?.let {
                                    putIfAbsent("resource_id", it.id)
                                }
                            })
                    }
                }
            }
        })
        idPosManager?.loadAd(activity, null)

        val viewModel = this.viewModel ?: return

        activity?.intent?.getBundleExtra("videoInfo")?.let {
            // The data form falls back from key_bundle_data_form to from_scene and then to the
            // default scene name.
            val dataFromScene = it.getString("key_bundle_data_form", it.getString("from_scene", "其他"))
            viewModel.setDataForm(dataFromScene)
            if (APPUtil.IS_DEBUG) {
                LOG.D("EpisodesDetailsFeedFragment", "数据来源是：${viewModel.dataForm}")
            }
        }

        viewModel.isShowRewardAdLiveDate.observeForever(rewardAdShowObserver)

        // Restarts the collection whenever the fragment is started again; an end status opens the
        // red-pack end flow and a restart status restarts it.
        lifecycleScope.launchWhenStarted {
            viewModel.redPackStatusOrObj.collectLatest {

                when {
                    it.currentStatus == VIDEO_END_STATUS -> {
                        handleEndStatus(it.redPack)
                    }

                    it.currentStatus == VIDEO_RESTART_STATUS -> {
                        handleRestartStatus()
                    }
                }
            }
        }

        // Opens the red pack when the timer completes, if one is available, and collects only
        // while resumed.
        lifecycleScope.launchWhenResumed {
            viewModel.timerState.collectLatest {
                if (it == RedPackTimerState.COMPLETE) {
                    viewModel.getRedPack()?.let {
                        openRedPack(it)
                    }
                }
            }
        }

        viewModel.dataSource.observe(this) { onEpisodesDataChanged(viewModel, it) }
        viewModel.unlockingOrdersLiveData.observe(this) { onUnlockOrdersChanged(it) }
        viewModel.virtualAccountBeanLiveData.observe(this) { onVirtualAccountChanged(it) }
        viewModel.vipStatusLiveData.observe(this) { onVipStatusChanged(it) }
        viewModel.rewardVideoNum.observe(this) { onRewardVideoTimesChanged(it) }
        viewModel.unlockCount.observe(this) { onUnlockCountChanged(it) }
        viewModel.unlockStyleLiveData.observe(this) { onUnlockStyleChanged(it) }
        viewModel.isShowProgressBar.observe(this) { onLoadingStateChanged(it) }
        viewModel.recharge.observe(this) { onRecharge(it) }

        // Pending data is set up before the first request, so the request results join it.
        viewModel.initPendingData(currentPlayId)
        if (firstPlayOrder > 0) {
            startRequestPlayVideos(currentPlayId, firstPlayOrder)
        } else {
            viewModel.requestPlayRecord(currentPlayId, 1)
        }
        viewModel.updateVirtualAccount()
        viewModel.triggerEndRecommend(currentPlayId)
    }

    /**
     * Sets up the view. Toufang entries report openplay and push entries report view setup. The
     * speed button shows the saved speed when it is not 1.0 and opens the speed dialog. Delegates
     * are registered for ads, placeholders and recommendation pages. Load-more is turned off, and
     * a pull refresh shows a toast and closes the activity.
     */
    override fun initView(view: View) {
        super.initView(view)
        
        if (isTF) {
            touFangEvent("task_toufang_openplay", "success")
        }

        if (FeedProviderImpl.isPush(from)) {
            IPushCfgProvider.insOrNull()?.pushData?.reportTechTracePlayerBehavior("初始化View")
        }

        view.findViewById<View>(R.id.iv_back)?.setOnClickListener {
            onBackClick(it)
        }

        val speedSetView = view.findViewById<TextView>(R.id.tv_speed)
        speedSetView?.let {
            if (PlaySpeedRecordUtils.getCurrentSpeed() != 1.0f) {
                it.text = "${PlaySpeedRecordUtils.getCurrentSpeed()}X"
            }
            it.visible()
            it.setOnClickListener {
                PlaySpeedSelectDialog().show(childFragmentManager, "VIDEO_CHOOSE_SPEED")
            }
        }

        tvSpeedSet = speedSetView

        videoSceneView?.apply {
            pageView().adapterApply {
                register(
                    ADVodItem::class.java,
                    PlayerAdVodDelegate(
                        fragment = this@EpisodesDetailsFeedFragment,
                        blockManager = this@apply.blockManager
                    )
                )
            }
        }

        videoSceneView?.apply {
            this.pageView().adapterApply {
                register(
                    EpisodesItemPlaceholderData::class.java, ShortPlayPlaceDelegate(
                        initViewPlaceholderFunction(this@EpisodesDetailsFeedFragment)
                    )
                )
                register(
                    PlayEndRecommendBean::class.java, PlayEndRecommendDelegate(
                        this@EpisodesDetailsFeedFragment, pageView().blockManager
                    )
                )
            }
            pageView().blockManager?.putData(
                "ad_bottom_margin",
                getDp(53).toInt()
            )
            smartRefreshLayout.apply {
                setRefreshHeader(NoneRefreshHeader(context))
                setEnableLoadMore(false)
            }
            setOnRefreshListener {
                zyToast(context, "没有更多内容了～")
                activity?.finish()
            }
            addBlock(AutoCollectBlock(this))
            // The custom diff factory matches items by play id and order, so a placeholder
            // replaced by its loaded video counts as the same page.
            this.pageView().setListDiffCallbackFactory(episodesListDiffCallbackFactory())
        }
    }



    /**
     * For toufang entries, a load error also reports a start failure with the same code and
     * message.
     */
    override fun loadDataError(errorCode: String, errorMsg: String) {
        super.loadDataError(errorCode, errorMsg)
        if (isTF) {
            touFangEvent("task_toufang_startplay", "fail", errorCode, errorMsg)
        }
    }

    /**
     * Marks no more data when the last loaded episode's order equals the play's current count; an
     * empty or null list changes nothing.
     */
    override fun loadMoreResult(data: List<VideoModel>?) {
        val lastEpisode = data?.lastOrNull()?.collectionInfo
        if (lastEpisode != null && lastEpisode.currentCount == lastEpisode.order) {
            videoSceneView?.smartRefreshLayout?.setNoMoreData(true)
        }
    }

    /**
     * Reads arguments before the view exists. A negative VIDEO_SORT becomes 0, and the value is
     * also kept as initialFirstPlayOrder. The nested videoInfo bundle gives the seek position,
     * scene, type and toufang data. A shortcut entry for the play the feed is showing reuses the
     * feed's item as pending, unless one is already pending.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            currentPlayId = it.getString("episodesId", "")
            firstPlayOrder = Math.max(it.getInt("VIDEO_SORT", 0), 0)
            initialFirstPlayOrder = firstPlayOrder
            it.getBundle("videoInfo")?.let { videoInfo ->
                firstSeekPosition = videoInfo.getLong("feed_now_video_progress")
                LOG.D("dev_user", "进入播放器 ：currentPlayId=$currentPlayId firstPlayOrder: $firstPlayOrder ")
                fromPage = videoInfo.getInt("from_page", 0)
                fromScene = videoInfo.getString("from_scene") ?: ""
                showChooseDialog = videoInfo.getBoolean(SHOW_CHOOSE_DIALOG)
                fromType = videoInfo.getInt("from_type", 0)
                val voucher = videoInfo.getString("EXTRA_TOUFANG")
                if(voucher == "toufang"){
                    isTF = true
                    touFangClickTime = videoInfo.getString("EXTRA_TOUFANGCLICKTIME", "0") ?: "0"
                }
                /* 从快捷入口进入且与Feed当前剧相同时，沿用其视频条目 */
                if (fromScene == "shortcut") {
                    val feedPlayId = PlayProgressSync.currentFeedVideoItem?.collectionInfo?.playId
                    if (feedPlayId == currentPlayId && PlayProgressSync.pendingVideoItem == null) {
                        PlayProgressSync.pendingVideoItem = PlayProgressSync.currentFeedVideoItem
                    }
                }
            }
        }
    }

    /**
     * Back handling in order: report the click, offer the collect guide, finish on the end page or
     * for fromType 1, otherwise open the retain dialog with the first loaded video of this play.
     * The dialog's close callback clears the flag, resets ad flags and finishes.
     */
    fun onBackPressed(fromSystem: Boolean){
        trackClickBack(fromSystem)
        if(exitCollectGuide()){return}

        val isEnd = currentShowVideoDataIsEndRecommend
        if(isEnd){
            finishPlay()
            return
        }

        if(fromType == 1){
            finishPlay()
            return
        }
        (currentShowVideoData as? ExternalVideoModel)?.let { model ->
            PlayInfo(
                model.collectionInfo?.playId,
                model.episodesOrder,
                model.collectionInfo?.playName,
                model.juJiId?.toString(),
                model.episodesJuJiName.toString()
            )
        }

        /* 弹出挽留弹窗，关闭时退出播放 */
        ShortVideoRetainDialogFragment().show(
            parentFragmentManager,
            viewModel?.dataSource?.value?.firstOrNull { (it as? ExternalVideoModel)?.collectionInfo?.playId == currentPlayId } as? ExternalVideoModel
        ) { isRecommendShortPlayDialogShowing = false; resetAdFlag(); finishPlay() }
        // While this is set, onStartPlay pauses; the interstitial is told a dialog is showing and
        // any pending ad runnable is cancelled.
        isRecommendShortPlayDialogShowing = true
        viewModel?.interstitialAdPosManager?.setExtras(Bundle().apply { putBoolean("is_show_dialog", true) })
        viewModel?.showAdRunnable?.let { HandlerUtil.getCurrHandler().removeCallbacks(it) }
        videoSceneView?.pageView()?.run { controller()?.pausePlayback() }
    }

    /**
     * Moves to the next page only when checkJumpToNextPage allows it, so a recommendation page
     * inside the play's count is not entered automatically.
     */
    override fun onCompletion(item: VideoModel?, progress: Long) {
        videoSceneView?.pageView()?.run {
            val position = viewPager().currentItem + 1
            if (checkJumpToNextPage(viewModel, position)) {
                swipeToNextVideo()
            }
        }
        super.onCompletion(item, progress)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates through the plugin's context rather than the container's, so the layout and its
        // resources come from the plugin.
        return LayoutInflater.from(RePlugin.getPluginContext())
            .inflate(R.layout.feed_layout_fragment_episodes_feed, container, false)
    }

    /**
     * Ad flags, the forever observer, the episodes-page extra, toufang mode and pending messages
     * are cleared before super. The exit report, hoist state, operation cleanup and push close
     * report, with the highest playback stage and lifetime, come after it.
     */
    override fun onDestroy() {
        resetAdFlag()
        viewModel?.isShowRewardAdLiveDate?.removeObserver(rewardAdShowObserver)
        viewModel?.interstitialAdPosManager?.setExtras(Bundle().apply { putBoolean("is_episodes_detail_page", false) })
        APPImpl.clearInTouFangMode()
        clearMsg()

        super.onDestroy()
        toufangBack()
        IHoistProvider.insOrNull()?.setInEpisodes(false)
        IOperationProvider.insOrNull()?.onDestroy()
        if (FeedProviderImpl.isPush(from)) {
            IPushCfgProvider.insOrNull()?.getPushData()?.let { pushData ->
                val duration = SystemClock.uptimeMillis() - createClock
                reportTechTracePlayerPlayerClose(pushData, datasourceMaxState, duration)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Posts an empty cover-expose event for this page type so listeners drop the last cover
        // info.
        commonEventViewModel.postPlayNameCoverExposeEvent(
            PlayNameBlockExposeCoverInfo(
                "", "", "",
                PlayNameBlockExposeCoverInfo.PageType.fromValue(getPageType()), false
            )
        )
    }

    /**
     * Player errors also go to reportError, which picks the toufang failure event.
     */
    override fun onError(type: Int, msg: String, errCode: Int) {
        super.onError(type, msg, errCode)
        reportError(msg,errCode.toString())
    }

    /** 投放进入时上报首帧播放事件 */
    override fun onFirstFramePrepare(item: VideoModel?) {
        super.onFirstFramePrepare(item)
        if(!isTF) return
        touFangEvent("task_toufang_fistframeplay","success")
    }

    /**
     * Acts only when a scroll settles at state 0 after a recommendation has been shown and the
     * current position is not the recommendation; a null view model returns early. It shows the
     * float when not immersed and removes the recommendation item.
     */
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)

        if(state != 0) return
        if(!isRecommendHasShow) return
        if (viewModel?.isCurrentItemRecommend(currentPosition) != false) return
            if (!PlayImmerseLBlock.isImmerseState()) {
                showFloat()
            }
            viewModel?.removeItemByPosition(viewModel?.currentRecommendData?.value as? PlayEndRecommendBean?)
            viewModel?.currentRecommendData?.value = null
            isRecommendHasShow = false
    }

    override fun onPageSelected(lastSelectedPagePosition: Int) {
        super.onPageSelected(lastSelectedPagePosition)
        LOG.D("zjj_track", "onPageSelected")
        // The shown item is re-read on each selection; every branch below works on
        // currentShowVideoData as it stands at this moment.
        val shownData = currentShowVideoData
        currentVideoModel = shownData as? ExternalVideoModel
        LOG.D(
            "\u4ed8\u8d39\u70b9\u4f1a\u5458\u6fc0\u52b1\u89c6\u9891",
            "onPageSelected: position=$lastSelectedPagePosition, currentShowVideoData=${(shownData as? ExternalVideoModel)?.let { "canPlay=${it.canPlay}, url=${it.url}, order=${it.collectionInfo?.order}" }}"
        )
        trackGetVideoItem(currentShowVideoData)
        // Idle and Error placeholders request the window around their own order when selected.
        if (currentShowVideoData is EpisodesItemPlaceholderData) {
            (currentShowVideoData as EpisodesItemPlaceholderData).let {
                if (it.type == EpisodesItemPlaceholderData.Type.Idle || it.type == EpisodesItemPlaceholderData.Type.Error) {
                    startRequestPlayVideos(it.episodesPlayId, it.episodesOrder)
                }
            }
        } else if (currentShowVideoData is ExternalVideoModel) {
            checkAndInsertAdRealtime(currentShowVideoData as ExternalVideoModel, lastSelectedPagePosition)
            val videoModel = (currentShowVideoData as ExternalVideoModel)
            // Moving to a different vid clears that video's try-over mark, so coming back to a
            // finished try can play it again.
            if (videoModel.vid != currentTryOverVID) {
                videoModel.clearTryOver()
                currentTryOverVID = null
            }
            // Auto unlock on a locked page records in isPrepareUnlock whether recharge may open,
            // and passes the same flag to the unlock call.
            if (videoModel.canPlay != 1 && viewModel?.isAutoUnlock() == true) {
                isPrepareUnlock = needAutoLaunchRechargeWhenInsufficient
                viewModel?.unlockEpisodesItem(
                    videoModel,
                    launchRechargeWhenInsufficient = needAutoLaunchRechargeWhenInsufficient
                )
            }
            needAutoLaunchRechargeWhenInsufficient = videoModel.canPlay == 1
            // Prefetches in the swipe direction: moving forward looks at position + 1, otherwise
            // position - 1.
            val nextVideoItem: VodItem? =
                if (lastSelectedPagePosition > this.lastSelectedPagePosition) viewModel?.dataSource?.value?.getOrNull(
                    lastSelectedPagePosition + 1
                ) else
                    viewModel?.dataSource?.value?.getOrNull(lastSelectedPagePosition - 1)

            if (nextVideoItem != null) {
                if (nextVideoItem is EpisodesItemPlaceholderData) {
                    //下一个未请求过 先请求
                    nextVideoItem.let {
                        if (it.type == EpisodesItemPlaceholderData.Type.Idle || it.type == EpisodesItemPlaceholderData.Type.Error) {
                            startRequestPlayVideos(it.episodesPlayId, it.episodesOrder)
                        }
                    }
                } else if (nextVideoItem is ExternalVideoModel) {
                    //下一个播放视频需要自动充值 检查上一个是否能播放 播放是否充值
                    if (nextVideoItem.canPlay != 1 && videoModel.canPlay == 1 && viewModel?.isAutoUnlock() == true) {
                        isPrepareUnlock = false
                        //上一个能播放 检查下一个是否需要充值
                        viewModel?.unlockEpisodesItem(nextVideoItem, 0, false)
                    }
                }

            }
        } else if (currentShowVideoData is ADVodItem) {
            refreshAdInfo(lastSelectedPagePosition, currentShowVideoData as ADVodItem)
        }
        (currentShowVideoData as? IEpisodesItemData)?.let {
            viewModel?.menuEpisodesId = it.episodesPlayId
            viewModel?.getCurPlayOrder()?.value = it.episodesOrder
        }
        // The speed button is hidden on any page that is not a playable video, and its popup is
        // closed.
        if ((currentShowVideoData as? ExternalVideoModel)?.canPlay != 1) {
            tvSpeedSet?.visibility = View.INVISIBLE
            if (speedPop?.isShowing == true) {
                speedPop?.dismiss()
            }
        } else {
            tvSpeedSet?.visibility = View.VISIBLE
        }
        this.lastSelectedPagePosition = lastSelectedPagePosition

        // Marks the page's share data to be refreshed.
        videoSceneView?.pageView()?.putItemData("share_refresh", true)

        //检查VIP有没有过期
        if (KOCVipKVStorage.getKOCVipExpireTime() > 0 && System.currentTimeMillis() > KOCVipKVStorage.getKOCVipExpireTime()) {
            LOG.D("EpisodesDetailsFeedFragment", "koc vip \u8fc7\u671f\u4e86")
            KOCVipKVStorage.saveKOCVipExpireTime(0)
            IMine.insOrNull()?.updatePrivilegeInfo()
            viewModel?.clearAllKOCVipEpisodesAndRefresh(
                currentPlayId,
                currentShowVideoData
            )
        }
        // The rest of the method checks the bound VideoView's data source for locked videos.
        val videoView =
            videoSceneView?.pageView()?.currentChildManager?.getData(VideoView::class.java) as? VideoView
        if (currentShowVideoData is ExternalVideoModel) {
            try {
                val videoModel = (currentShowVideoData as ExternalVideoModel)
                // With no data source, a canPlay of 2 that is not waiting for checkout re-fetches
                // the episode after 100 ms. On success the page is updated, history progress is
                // applied when continuing play is on, and the new source is bound if none is bound
                // yet. Every case without a data source then returns.
                if (videoView?.dataSource == null) {
                    LOG.D(
                        "EpisodesDetailsFeedFragment",
                        "videoView $videoView dataSource ${videoView?.dataSource} canPlay: ${videoModel.canPlay} url: ${videoModel.url} isPrepareUnlock: $isPrepareUnlock"
                    )
                    if (videoModel.canPlay == 2 && !isPrepareUnlock) {
                        HandlerUtil.getCurrHandler().postDelayed({
                            viewModel?.startRequestPlayVideos(
                                videoModel.vid,
                                videoModel.episodesOrder,
                                true,
                                callBack = { succeed, videoItem, throwable ->
                                    (videoItem as? ExternalVideoModel)?.let { video ->
                                        if (!isDestroyed() && succeed) {
                                            videoSceneView?.pageView()?.baseChildManager?.notifyChanged(
                                                video
                                            )
                                            if (viewModel?.isBindProgress == true) {
                                                val progressPair = viewModel?.getHistoryProgress(
                                                    video.rawId,
                                                    video.collectionId
                                                )
                                                if (viewModel?.needContinuePlay == true && progressPair != null) {
                                                    video.apply {
                                                        this.needSeek = true
                                                        this.seekTo = progressPair.first
                                                    }
                                                }
                                            }
                                            val currentVideoView =
                                                videoSceneView?.pageView()?.currentChildManager?.getData(VideoView::class.java)
                                            if (currentVideoView?.dataSource == null) {
                                                currentVideoView?.setDataSource(video.toMediaSource(false))
                                            }
                                        }
                                    }
                                })
                        }, 100)
                    }
                    return
                }
                val mediaSource = videoView.dataSource ?: return
                LOG.D("EpisodesDetailsFeedFragment", "track url:" + mediaSource.tracks[0].url)
                // For canPlay 2 with a URL: an allowed try sets radio mode on for tryType 1 and
                // off otherwise, and stops for checkout when an unlock is pending.
                if (videoModel.canPlay == 2) {
                    if (mediaSource.tracks[0].url != "") {
                        LOG.D(
                            "EpisodesDetailsFeedFragment",
                            "canTryListenOrWatch:" + videoModel.canTryListenOrWatch()
                        )
                        if (videoModel.canTryListenOrWatch()) {
                            if (videoModel.tryType == 1) {
                                val engine =
                                    (videoView.player()?.playerAdapter as? VolcPlayer)?.ttVideoEngine
                                engine?.setRadioMode(true)
                            } else {
                                ((videoView.player()?.playerAdapter as? VolcPlayer)?.ttVideoEngine)?.setRadioMode(
                                    false
                                )
                            }
                            if (isPrepareUnlock) {
                                sendCheckOutDialogShowEvent(videoModel)
                                videoView.stopPlayback()
                            }

                        } else {
                            // A try that is not allowed stops the video; tryType 0 blanks the URL
                            // and rebinds, while other types send the try-end event.
                            videoView.stopPlayback()
                            if (videoModel.tryType == 0) {
                                videoModel.url = ""
                                videoView.bindDataSource(videoModel.toMediaSource(false))
                            } else {
                                //不能试看或者试听
                                sendTryEndEvent(videoModel)
                            }
                        }
                    } else {
                        LOG.D(
                            "\u4ed8\u8d39\u70b9\u4f1a\u5458\u6fc0\u52b1\u89c6\u9891",
                            "onPageSelected: url\u4e3a\u7a7a\uff0c\u51c6\u5907\u63d0\u793a\u4e0d\u652f\u6301\u8bd5\u770b/\u8bd5\u542c, canPlay=${videoModel.canPlay}, url=${videoModel.url}, collectionTryType=${videoModel.collectionTryType}"
                        )
                        // An empty track URL shows the no-try toast instead; any failure in this
                        // block is swallowed.
                        toastNotTryOrWatch(videoModel)
                    }
                }
            } catch (t: Throwable) {

            }
        }
    }

    /**
     * The view model's pause runs before the suspend ad is removed.
     */
    override fun onPause() {
        super.onPause()
        canTrackEnterPage = true
        lastGetVideoItem = null
        viewModel?.onPause()
        // After the video's own pause: a page that leaves shows no pause interstitial.
        viewModel?.removeSuspendAd()
    }

    /**
     * Sends the try pause event once per pause, saves the position on the model so the next play
     * seeks back to it, and queues the suspend ad that the next start, stop or pause removes.
     */
    override fun onPausePlay(item: VideoModel?, progress: Long) {
        super.onPausePlay(item, progress)
        if (isTryListenOrPlayIng && !isTryListenOrPlayPause) {
            sendTryPauseEvent(item as? ExternalVideoModel)
            isTryListenOrPlayPause = true
        }
        urlExpirationChecker.reset()
        recordCollection(item)
        (item as? ExternalVideoModel)?.let {
            it.needSeek = true
            it.seekTo = progress
        }
        PlayProgressSync.setCurrentVideoItem(item)
        viewModel?.postSuspendAd()
    }

    /**
     * Ends a try at its limit: tryDuration is in seconds and progress in milliseconds, so a
     * 30-second try stops at 30000 ms. A null tryDuration counts as 0 and ends at the first tick.
     * Ending stores the try-over vid and records the collection after 300 ms; the first tick under
     * the limit sends the start event.
     */
    override fun onProgress(item: VideoModel?, progress: Long) {
        super.onProgress(item, progress)
        val playerDuration =
            videoSceneView?.pageView()?.controller()?.player()?.duration ?: 0L
        try {
            // Only videos with canPlay 2 and a non-zero tryType enter the try branch; the empty
            // branch lets all other videos go straight to the URL check.
            if ((item as? ExternalVideoModel)?.canPlay != 2 || (item as? ExternalVideoModel)?.tryType == 0) {
            } else {
                if (progress >= ((item as? ExternalVideoModel)?.tryDuration ?: 0) * 1000) {
                    LOG.D("EpisodesDetailsFeedFragment", "stop play:" + progress)
                    sendTryEndEvent(item as ExternalVideoModel)
                    videoSceneView?.pageView()?.controller()?.stopPlayback()
                    TryKVStorage.saveTryOver((item as ExternalVideoModel).vid)
                    currentTryOverVID = (item as ExternalVideoModel).vid
                    HandlerUtil.getCurrHandler().postDelayed({
                        recordCollection(item)
                    }, 300)
                    return
                } else {
                    if (canStartTryListenOrPlay) {
                        sendTryStartEvent(item as ExternalVideoModel)
                        isTryListenOrPlayIng = true
                        canStartTryListenOrPlay = false
                    }
                }
            }
        } catch (t: Throwable) {

        }
        // Skipped only on the tick that ends a try, because of the return above.
        urlExpirationChecker.checkProgress(
            this,
            item as? ExternalVideoModel,
            progress,
            playerDuration
        )
    }


    /**
     * A retention dialog still showing pauses the video and shows again after 300 ms if the
     * fragment is still attached. The request id from arguments is stored for this play, then
     * login changes are synced and tracking runs. After 10 ms, page params are set and a pending
     * report sheet opens once.
     */
    override fun onResume() {
        super.onResume()
        LOG.D("zjj_track", "onResume")

        // 如果正在显示挽留弹窗，暂停视频播放
        if (VideoUnlockRewardManager.getInstance().isShowingRetentionDialog) {
            LOG.D(TAG, "onResume: 正在显示挽留弹窗，暂停视频播放")
            videoSceneView?.pageView()?.controller()?.pausePlayback()

            videoSceneView?.pageView()?.postDelayed({
                if (isAdded && view != null) {
                    VideoUnlockRewardManager.getInstance().showRetentionDialog(requireContext())
                }
            }, 300L)
        }

        arguments?.let {
            viewModel?.chainIds?.put(
                currentPlayId,
                it.getString("request_id")
            )
        }

        // 同步进度
        syncIfNeed()

        trackGetVideoItem(currentShowVideoData)
        HandlerUtil.postDelay(10L) {
            val enterParams: Map<String, String> = viewModel?.getEnterPageParams() ?: mapOf()
            TrackApi.setPageParams(enterParams)
            TrackApi.setPageName(viewModel?.getPageName() ?: "")
            if (viewModel?.reportSheet == true) {
                // license活动自动拉视频弹窗
                viewModel?.reportSheet = false
                val safeArguments = arguments ?: Bundle()
                val reason =
                    safeArguments.getString(VideoPage.REPORT_AUTO_TRIGGER_REPORT_REASON)?.toInt()
                        ?: 0
                // Reason codes 1 to 4 select fixed reason strings; any other code gives an empty
                // string.
                val reasonString = when (reason) {
                    1 -> "disagree"
                    2 -> "organization"
                    3 -> "password_expired"
                    4 -> "account_expired"
                    else -> ""
                }
                reportVideoManager?.showReportVideoType(
                    Param(
                        enterForm = safeArguments.getString(EnterForm.KEY_ENTER_FORM)
                            ?: EnterForm.VALUE_AUTO_TRIGGER_REPORT_ACTION, // 兜底
                        reportCode = reasonString,
                        roleId = "",
                        rbid = "",
                        rbiId = "",//项目Id无法同一
                        identifier = "",
                        isInfo = EnterForm.VALUE_IS_INFORMATION_ERROR == safeArguments.getString(
                            EnterForm.KEY_REPORT_VIDEO_TYPE_PARAM
                        ),
                        isInfoAI = EnterForm.VALUE_IS_INFORMATION_AI_ERROR == safeArguments.getString(
                            EnterForm.KEY_REPORT_VIDEO_TYPE_PARAM
                        ),
                        traceId = viewModel?.chainIds?.get(currentPlayId),
                        reportId = "",
                        source = viewModel?.shortPlayData?.modules?.getOrNull(0)?.source,
                        sourceType = viewModel?.shortPlayData?.modules?.getOrNull(0)?.sourceType,
                        statId = viewModel?.shortPlayData?.short_play_id,
                        trackId = viewModel?.shortPlayData?.technical?.trackId,
                        vertical = safeArguments.getString(EnterForm.KEY_VERTICAL_NATURE)
                    )
                )
            }
        }

        viewModel?.onResume()
    }

    @SuppressLint("CheckResult")

    override fun onStartPlay(item: VideoModel?, progress: Long, videoDuration: Long) {
        // Removes the suspend ad first, so a pause ad never stays over a starting video.
        viewModel?.removeSuspendAd()

        // A video whose play id, order or position cannot be resolved returns before super, so the
        // base class does not see this start.
        val externalVideoItem = item as? ExternalVideoModel ?: return
        val currentPosition = viewModel?.getPositionByOrder(
            externalVideoItem.collectionInfo?.playId ?: return,
            externalVideoItem.collectionInfo?.order ?: return
        )?.toInt() ?: return
        // While the retain dialog is open, a start is turned into a pause.
        if (isRecommendShortPlayDialogShowing) {
            videoSceneView?.pageView()?.controller()?.pausePlayback()
            return
        }
        //如果URL过期，需要先请求新的URL再播放
        urlExpirationChecker.checkUrlBeforePlay(this, item as? ExternalVideoModel)
        LOG.D(TAG, "onStartPlay isPrepareUnlock:$isPrepareUnlock")
        checkAndInsertAdRealtime(externalVideoItem, currentPosition)

        // Locked videos may play only as tries: an empty URL stops, tryType 1 plays in radio mode,
        // a try that is not allowed stops, and a pending unlock asks for checkout and stops. A try
        // resumed after pause sends the resume event. Unlocked videos turn radio mode off and
        // report the unlock success.
        val canUnlock = item is ExternalVideoModel && item.canPlay != 1
        if (canUnlock) {
            if (item.url.isEmpty()) {
                videoSceneView?.pageView()?.controller()?.stopPlayback()
                return
            }
            if (item.tryType == 1) {
                (videoSceneView?.pageView()?.player?.playerAdapter as? VolcPlayer)?.ttVideoEngine?.setRadioMode(
                    true
                )
            } else {
                (videoSceneView?.pageView()?.player?.playerAdapter as? VolcPlayer)?.ttVideoEngine?.setRadioMode(
                    false
                )
            }
            if (!canTryListenOrWatch(item)) {
                videoSceneView?.pageView()?.controller()?.stopPlayback()
                return
            }
            if (isPrepareUnlock) {
                sendCheckOutDialogShowEvent(item)
                videoSceneView?.pageView()?.controller()?.stopPlayback()
                return
            }
            if (isTryListenOrPlayPause) {
                sendTryResumeEvent(item)
                isTryListenOrPlayPause = false
            }
        } else {
            (videoSceneView?.pageView()?.player?.playerAdapter as? VolcPlayer)?.ttVideoEngine?.setRadioMode(
                false
            )
            videoSceneView?.pageView()?.currentChildManager?.putData(
                "on_track_event",
                "event_unlock_success"
            )
        }

        super.onStartPlay(item, progress, videoDuration)
        LOG.D("hycoon", "开始播放 ：firstSeekPosition=$firstSeekPosition arguments?.getInt(VIDEO_SORT, 0): ${arguments?.getInt("VIDEO_SORT", 0)}  item.collectionInfo?.order : ${item?.collectionInfo?.order} ,")
        // Seeks only on the start whose order matches the entry VIDEO_SORT and not for feed
        // entries; since the value is zeroed afterwards, only the first start can seek.
        if (firstSeekPosition > 0 && item != null && arguments?.getInt("VIDEO_SORT", 0) == item.collectionInfo?.order && viewModel?.isFromFeed != true
        ) {
            // 如果是第一次进入，并且有传递的进度，则直接跳转到传递的进度
            val seekPosition = firstSeekPosition
            firstSeekPosition = 0L
            playerSeekToPosition(seekPosition)
        }
        firstSeekPosition = 0L
        setTouFangData(item)
        recordCollection(item)
        val info = item?.collectionInfo
        // 更新当前播放剧集集数
        info?.order?.let { order ->
            viewModel?.updateCurrentOrder(order)
        }

        // 上报播放记录到服务器
        (item as? ExternalVideoModel)?.let { videoModel ->
            val shortPlayId = videoModel.collectionInfo?.playId ?: return@let
            // These returns leave only the let block, so a missing field skips just the play
            // record report.
            val volumeId = videoModel.juJiId ?: return@let
            val volumeName = videoModel.juJiName ?: return@let
            val order = videoModel.collectionInfo?.order ?: return@let
            val currentCount = videoModel.collectionInfo?.currentCount ?: return@let
            viewModel?.reportPlayRecord(
                shortPlayId,
                volumeId,
                volumeName,
                order,
                currentCount
            )

        }

        // The unlock toast shows once per payment because the flag is cleared right after.
        if (viewModel?.justPaid == true) {
            ToastUtil.centerShow("成功解锁该剧集")
        }
        viewModel?.justPaid = false

        (item as? ExternalVideoModel)?.takeIf { it.canPlay == 1 }?.let {
            // Only playable starts are handed to PlayProgressSync.
            PlayProgressSync.setCurrentVideoItem(item)
        }

        // 同步播放器的播放速度
        val currentPlayer = videoSceneView?.pageView()?.controller()?.player()
        val savedSpeed = PlaySpeedRecordUtils.currentSpeed
        if (currentPlayer != null && currentPlayer.speed != savedSpeed) {
            currentPlayer.speed = savedSpeed
        }

        // Each start subscribes to the immerse-state observable of the current page to log
        // changes.
        val controlChildManager = videoSceneView?.pageView()?.currentChildManager
        val interaction = controlChildManager?.getObservable("immerse_state_change", Boolean::class.java)
        interaction?.subscribe { isImmerse ->
            LOG.D(TAG, "immerse state changed: $isImmerse, order: ${item?.collectionInfo?.order}")
        }

        val hoist = IHoistProvider.insOrNull()
        hoist?.setInEpisodes(true)

        // Set before the KOC check so the delayed check can pass the start condition.
        hasStartPlay = true
        checkShowKocDialog()
        
        // 开始播放时，同时检查 VIP 解锁弹窗和 KOC 弹窗的显示
        checkAndShowVipUnlockDramaPopup()
    }

    /**
     * When the feed is syncing progress, leaving the page unbinds the player and clears the flag
     * so this happens once.
     */
    override fun onStop() {
        super.onStop()
        viewModel?.removeSuspendAd()
        if (PlayProgressSync.isFeedSync) {
            videoSceneView?.pageView()?.controller()?.unbindPlayer()
            PlayProgressSync.isFeedSync = false
        }
    }

    /**
     * Stop clears the try flags, restarts the expiry checker with the final position and records
     * the collection.
     */
    override fun onStopPlay(item: VideoModel?, progress: Long) {
        super.onStopPlay(item, progress)
        viewModel?.removeSuspendAd()

        resetTryListenOrPlayFlag()
        urlExpirationChecker.reset()
        urlExpirationChecker.checkProgress(this, item as? ExternalVideoModel, progress, item?.duration ?: 0L)
        recordCollection(item)
    }

    /**
     * Unbinding also clears the try flags, so a rebound try starts fresh.
     */
    override fun onUnBindPlayer(item: VideoModel?) {
        super.onUnBindPlayer(item)
        resetTryListenOrPlayFlag()
    }

    /**
     * Reads the scene and KOC word from the activity intent. KOC entries load feed mode info, and
     * the view model gets a getter for the shown item. Speed config is collected while resumed and
     * episode events while started. It marks the interstitial as on the episodes page, requests ad
     * info, sets up speed tracking and starts collecting load-more events.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle: Bundle? = activity?.intent?.getBundleExtra("videoInfo")
        if (bundle != null) {
            fromScene = bundle.getString("from_scene").orEmpty()
            kocWord = bundle.getString("key_bundle_koc_word", "")
        }

        updateUserStatus()

        if (from == IPlayerProvider.EpisodesFrom.KOC) {
            viewModel?.getFeedModeInfo(currentPlayId)
        }
        checkoutCounterViewModel.refreshData(currentPlayId)

        viewModel?.setCurrentVodItem { currentShowVideoData }
        lifecycleScope.launch(Dispatchers.IO) {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // 倍速配置会改动控件，回到主线程收集
                withContext(Dispatchers.Main) {
                    collectSpeedConfig(view)
                }
            }
        }
        // 选集弹窗、KOC 会员等发出的剧集事件
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel?._episodesEventFlow?.collect { event ->
                    when (event) {
                        is JumpToOrderEvent -> gotoOrder(event.playId, event.order)
                        is OpenSelectOrderDialogEvent -> showEpisodesDialog()
                        is RefreshEpisodesEvent -> startRequestPlayVideos()
                        is KocAmountEvent -> kocAmountBean = event.data?.findKOCPriceAmount()
                        // The picker's title: the shown play's detail page, as the page's own name tap opens it.
                        is JumpToEpisodesDetailEvent -> (currentShowVideoData as? ExternalVideoModel)?.run {
                            ShortPlayDetailActivity.gotoShortPlayDetailPage(
                                collectionInfo?.playId ?: "", collectionInfo?.playName ?: "", juJiId ?: 1, juJiName ?: "",
                                collectionInfo?.order ?: 1, collectionInfo?.currentCount ?: 0, desc ?: "", collectionInfo?.cover ?: ""
                            )
                        }
                    }
                }
            }
        }
        viewModel?.interstitialAdPosManager?.apply {
            val extras = Bundle()
            extras.putBoolean("is_episodes_detail_page", true)
            setExtras(extras)
        }
        requestAdInfo()
        initSpeedTrackCallback()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED){
                viewModel?.let { collectLoadMoreEvents(it, this) }
            }
        }
    }

    /**
     * Tells the base class to delay loading data.
     */
    override fun delayLoadData():Boolean {
        return true
    }

    /**
     * An empty refresh reports a toufang start failure through touFangEvent, which does not check
     * isTF; a non-empty one marks no more data when its last episode's order equals the current
     * count.
     */
    override fun refreshResult(videoModels: List<VideoModel>?) {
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

    /**
     * Treats two episode items as the same page when play id and order match. A placeholder for
     * play p, order 5, replaced by the loaded video for p, order 5, is updated in place; other
     * types use the default rule.
     */
    class EpisodesItemDiffCallback(
        oldList: List<Any>,
        newList: List<Any>,
    ) : ListDiffCallbackFactory.DefDiffCallback(oldList, newList) {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldT = oldList[oldItemPosition]
            val newT = newList[newItemPosition]
            if (oldT is IEpisodesItemData && newT is IEpisodesItemData) {
                return oldT.episodesPlayId == newT.episodesPlayId && oldT.episodesOrder == newT.episodesOrder
            }
            return super.areItemsTheSame(oldItemPosition, newItemPosition)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return super.areContentsTheSame(oldItemPosition, newItemPosition)
        }
    }

    /** Only ever grows: a smaller value is ignored. */
    internal var datasourceMaxState = 0
        set(value) {
            // Setting 50 and then 40 leaves 50.
            if (value > field) field = value
        }

    /**添加设置呈现最后一个插屏广告页面*/
    fun setLastInsertAdPageIndex(index: Int){
        // Stored in the view model so getLastInsertAdPageIndex returns it, or -1 without a view
        // model.
        viewModel?.lastInsertAdPageIndex = index
    }

    /**
     * 付费点 显示视频解锁弹窗
     */
    fun showUnlockVideoDialog(
        videoModel: ExternalVideoModel,
        feedModeBean: FeedModeBean?,
    ) {
        // Closes any visible selection dialog, then adds the unlock fragment into fl_checkout on
        // the back stack when checkout data exists; with null data nothing is shown. On close, a
        // successful reward unlock starts playback, otherwise the try state is checked again.
        val fragment =
            childFragmentManager.findFragmentByTag("com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.dialog") as? ShortVideoSelectionDialogFragment
        fragment?.let {
            if (it.isVisible) {
                it.dismissAllowingStateLoss()
                isDialogShowing = false
            }
        }
        feedModeBean?.let {
            it.videoModel = videoModel
            val fragment = VideoUnlockFragment(
                feedModeBean = it,
                viewModel = viewModel,
                videoModel = videoModel,
                success = { orderType ->
                    handlePayOrUnlockSuccess(orderType)
                }, {
                    LOG.D(TAG, "${"视频解锁弹窗关闭"}")
                    //检查是否已经解锁
                    val success = VideoUnlockRewardManager.getInstance().isVideoUnlockRewardSuccess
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

            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.fl_checkout, fragment, "VideoUnlockFragment")
            // 添加到回退栈
            transaction.addToBackStack(null)

            // 提交事务
            try {
                // Same commit fallback as the checkout: after state is saved,
                // commitAllowingStateLoss is used.
                transaction.commit()
            } catch (e: IllegalStateException) {
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun isDelayInitBottomBanner(): Boolean {
        return true
    }

    override fun getCanShowInterstitialAd(): Boolean =
        true

    override fun getPageName(): String =
        "播放页"

    override fun getPageType(): String =
        "play"

    /**
     * Reports nothing; page entry is reported by trackEnterPage.
     */
    override fun trackPageShowEvent() {

    }

    override fun getEnableTrackHistory(): Boolean =
        true

}

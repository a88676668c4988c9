/*
 * Drives the try-watch guide panel on a paid episode, which has a coin-unlock button and a
 * watch-ads-to-unlock button. onCreateView inflates the panel and builds the click handlers.
 * onViewCreated subscribes to the block bus events, which show or hide the panel, assign the two
 * buttons their roles, and start, pause or stop an auto-countdown. Two view models supply data:
 * CheckoutCounterViewModel gives the coin button's text and gear id. UnlockViewModel gives a
 * FeedModeBean whose arrival sets isUnlockStatus and runs refreshUnlockVideoData, then
 * refreshView, then refreshADUnlockView. Click and exposure tracking are sent only once
 * isUnlockStatus is true.
 */
package com.torbedor.shortplay.feed.impl.player.block

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle

import com.bytedance.playerkit.player.playback.VideoView
import com.cy.common.base.init.CYAdSDK
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.host.api.isDebug
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.base.isNetworkAvailable
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.eva.task.api.bean.GiftInfo
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import com.torbedor.shortplay.feed.impl.player.ui.view.CountdownStrokeTextView
import com.torbedor.shortplay.feed.impl.player.utils.canTryListenOrWatch
import com.torbedor.shortplay.feed.impl.player.utils.getEpisodesDetailsFeedViewModel
import com.torbedor.shortplay.feed.impl.player.utils.getTrackView
import com.torbedor.shortplay.feed.impl.player.utils.ViewVisibilityHandle
import com.torbedor.shortplay.feed.impl.player.utils.ViewVisibilityObserver
import com.torbedor.shortplay.feed.impl.viewmodel.CheckoutCounterViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.UnlockViewModel
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.config.CommonConfig
import com.torbedor.utils.extension.dpToPx
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.visible

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 试看引导
 */
class TryWatchBlock : Block() {

    private val TAG = "TryWatchBlock"


    /**
     * Shows the play name set in the orders-change handler. It gains the try-watch icon on
     * try-watch start and loses it when the checkout dialog needs to show.
     */
    private var tvTitle: TextView? = null
    /**
     * Hidden together with the ad button in several branches. Only the old-logic path of
     * refreshADUnlockView makes it visible again.
     */
    private var vDivider: View? = null

    //看视频解锁集数
    private var tvAdUnlock: TextView? = null

    //发币连接
    private var tvUnlock: TextView? = null

    // 左按钮
    private var tvLeftBtn: TextView? = null

    //右按钮
    private var tvRightBtn: CountdownStrokeTextView? = null


    /**
     * Written only by the right button's countdown listener. While true, the old-logic branch of
     * refreshADUnlockView leaves the ad button text alone, so the per-second tick text is not
     * overwritten.
     */
    private var isCountDownStart = false


    /**
     * Stays gone except when refreshView finds the auto-countdown case with a visible ad button.
     */
    private var tvTip: TextView? = null
    /**
     * Last episode id for which the orders-change handler considered a request, so repeated events
     * for the same episode do not refetch.
     */
    private var lastJujiId: Int? = null
    /**
     * Written only in the orders-change handler. At the end of onViewCreated it is non-null only
     * if that handler has already run.
     */
    private var curPlayId: String? = null

    //上次请求解锁数据的playId，用于防止重复请求
    private var lastUnlockRequestPlayId: String? = null

    /**
     * In this class it is only ever set to true, when UnlockViewModel emits a non-null bean. It
     * gates tracking, the ad click event choice, the new-logic button text, and it forces ad-first
     * button placement.
     */
    private var isUnlockStatus: Boolean = false
    private var isUnlockStatusFetched: Boolean = false  // 标记是否已获取解锁状态
    /**
     * Makes the ad SDK entrance exposure report fire at most once per block instance, however many
     * button exposures follow.
     */
    private var hasExpose: Boolean = false
    /**
     * Decides which physical button is the coin button and which is the ad button. It is
     * recomputed on every refreshView call.
     */
    private var isAdUnlockFirst = false

    // 当前 Block 对应章节的实时解锁数据
    var currentFeedModeBean: FeedModeBean? = null
        /**
         * Only the UnlockViewModel collector in onViewCreated assigns it. Before each assignment
         * it has the current episode's video model injected.
         */
        private set

    // 缓存视频观看次数
    private var videoCount = 0

    // 缓存解锁剧集数
    private var unlockEpisodeCount = 0

    // 缓存倒计时时间
    private var countdownSeconds = 0

    // 缓存datelineFlag
    private var datelineFlag: Int = 0

    /**
     * Source of the coin button text (unlockText) and of the cashier id (gearId) used for
     * tracking. It is refreshed with curPlayId.
     */
    internal val viewModel by lazy { CheckoutCounterViewModel() }
    private val unlockViewModel by lazy { UnlockViewModel() }

    /**
     * Created once in onCreateView and reattached in every refreshView, because the left and right
     * buttons swap roles.
     */
    private var unlockListener: View.OnClickListener? = null
    private var unlockAdListener: View.OnClickListener? = null

    /**
     * Observers are bound to whichever views held the ad and coin roles when onViewCreated ran; a
     * later role swap does not rebind them.
     */
    private var tvAdUnlockVisibilityHandle: ViewVisibilityHandle? = null
    private var tvUnlockVisibilityHandle: ViewVisibilityHandle? = null


    // tryWatch点击触发事件
    private fun clickBtn(text: String, cashierId: String) {
        // Users without a fetched unlock bean produce no click tracking. The click itself is still
        // forwarded by the listeners.
        if (isUnlockStatus) {
            LOG.I("付费点会员激励视频", "按钮点击埋点触发: 试看按钮:${text}cashier_id=$cashierId")
            getTrackView()?.let {
                val params = JSONObject().apply {
                    putIfAbsent("page", "播放页")
                    putIfAbsent("page_type", "play")
                    putIfAbsent("from_page", "收银台")
                    putIfAbsent("from_page_type", "cashier")
                    putIfAbsent("position", "解锁模块")
                    putIfAbsent("content", text)
                    putIfAbsent("cashier_id", cashierId)
                    putIfAbsent("duanju_id", currentFeedModeBean?.videoModel?.collectionInfo?.playId)
                    putIfAbsent("juji_id", currentFeedModeBean?.videoModel?.juJiId?.toString())
                    putIfAbsent("duanju_name", currentFeedModeBean?.videoModel?.collectionInfo?.playName)
                    putIfAbsent("juji_name", currentFeedModeBean?.videoModel?.episodesJuJiName)

                }
                it.doTrackEvent("click_play_content", params)
            }
        }
    }

    // tryWatch按钮曝光触发事件
    private fun doExposeBtn(btn: TextView) {
        // The cashier id is the checkout gear id for the coin button, but the unlock bean id when
        // the exposed view is the current ad button. A missing value becomes an empty string.
        val text = btn.text
        val id = viewModel.data?.gearId ?: ""
        var gearId = id
        if (tvAdUnlock == btn) {
            gearId = currentFeedModeBean?.id ?: ""
        }
        LOG.I("付费点会员激励视频", "按钮曝光埋点触发: 试看按钮:${text}cashier_id=$gearId")
        getTrackView()?.let {
            val params = JSONObject().apply {
                putIfAbsent("page", "播放页")
                putIfAbsent("page_type", "play")
                putIfAbsent("from_page", "收银台")
                putIfAbsent("from_page_type", "cashier")
                putIfAbsent("position", "解锁模块")
                putIfAbsent("content", text)
                putIfAbsent("cashier_id", gearId)
                putIfAbsent("duanju_id", currentFeedModeBean?.videoModel?.collectionInfo?.playId)
                putIfAbsent("juji_id", currentFeedModeBean?.videoModel?.juJiId?.toString())
                putIfAbsent("duanju_name", currentFeedModeBean?.videoModel?.collectionInfo?.playName)
                putIfAbsent("juji_name", currentFeedModeBean?.videoModel?.episodesJuJiName)
                // The crowd-pack id is added only when the task info carries a dmp_id.
                getEpisodesDetailsFeedViewModel()?.closeCashierTaskInfo?.let {
                    it.dmp_id?.let { dmpId ->
                        putIfAbsent("crowdpack_id", dmpId)
                    }
                }
            }
            it.doTrackEvent("get_play_content", params)
        }

        // hasExpose is never reset here, so the SDK exposure is reported once, even after the
        // button roles swap.
        if (!hasExpose) {
            hasExpose = true
            val bundle = Bundle()
            bundle.putString("enterPos", "VIDEO_UNLOCK_CASHIER_AGAIN")
            CYAdSDK.reportVideoEntranceExpose("VIDEO_UNLOCK_CASHIER_AGAIN", bundle)
        }
    }

    /**
     * If the unlock status is not yet known, exposure is retried once on the main thread 3 seconds
     * later. If a non-null bean has not arrived by then, nothing is reported for this exposure.
     */
    private fun exposeBtn(btn: TextView) {
        if (isUnlockStatus) {
            doExposeBtn(btn)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isUnlockStatus) {
                    doExposeBtn(btn)
                }
            }, 3000L)
        }
    }


    /**
     * Reads the first gift of the unrewarded sub-task and converts its amount to Int. A missing
     * task, list, element or amount gives 0.
     */
    private fun getRewardAmount(): Int {
        val rewardAmount =
            getEpisodesDetailsFeedViewModel()?.closeCashierTaskInfo?.unRewardSubTask?.giftInfo?.getOrNull(
                0
            ) as? GiftInfo
        return rewardAmount?.amount?.toInt() ?: 0
    }

    /**
     * True only when the unlock query has answered without a bean, the app strategy switch equals
     * 1, and isAdUnlockFirst is set. Because isUnlockStatus is false here, isAdUnlockFirst
     * reflects the last refreshView argument alone.
     */
    private fun isAdUnlockFirstAndAutoCountDown(): Boolean {
        // 必须已经获取过解锁状态，避免默认false状态下误判
        if (isUnlockStatusFetched && !isUnlockStatus) {
            val config = IMainProvider.insOrNull()?.appStrategyConfig
            return config?.previewPageAutomaticalPlaySwitch == 1 && isAdUnlockFirst
        }
        return false
    }

    /**
     * Requires a non-null parent; its context is used to inflate the layout, and inflater is
     * ignored.
     */
    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        var view = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.layout_try_watch_page, parent, false)
        this.tvTitle = view.findViewById(R.id.tv_try_watch_title)
        this.vDivider = view.findViewById(R.id.v_try_watch_divider)

        this.tvLeftBtn = view.findViewById(R.id.tv_try_watch_left_btn)
        this.tvRightBtn = view.findViewById(R.id.tv_try_watch_right_btn)

        tvTip = view.findViewById(R.id.tv_try_watch_tip)


        // The "autolock" flag is written before the network check, so it is set even when the tap
        // only shows the network error toast.
        unlockListener = View.OnClickListener {
            CommonConfig.setBoolean(
                "autolock",
                true
            )

            if (context?.isNetworkAvailable() == true) {
                tvUnlock?.text?.let {
                    clickBtn(it.toString(), viewModel.data?.gearId ?: "")
                }
                // The click itself is forwarded as a block event; this block only tracks it and
                // does not act on it.
                putData("on_click", "event_unlock_click")
            } else {
                ToastUtil.centerShow(RePlugin.getPluginContext().resources.getString(R.string.net_error))
            }
        }

        // One of three events is chosen. An unlocked user gets video-unlock with tracking. An
        // ad-first user without status gets the try click. Everyone else gets the reward-dialog
        // click.
        unlockAdListener = View.OnClickListener {
            if (context?.isNetworkAvailable() == true) {
                if (isUnlockStatus) {
                    // 看广告解锁
                    tvAdUnlock?.text?.let {
                        clickBtn(it.toString(), currentFeedModeBean?.id ?: "")
                    }
                    putData("on_click", "event_video_unlock_click")
                } else if (isAdUnlockFirst) {
                    // 试看
                    putData("on_click", "event_unlock_ad_try_click")
                } else {
                    //普通领取奖励(弹窗出来)
                    putData("on_click", "event_unlock_ad_click")
                }
            } else {
                ToastUtil.centerShow(RePlugin.getPluginContext().resources.getString(R.string.net_error))
            }

        }

        // Only the right button owns a countdown. It is started only in the auto-countdown case,
        // where ad-first placement puts the ad role on the right.
        tvRightBtn?.setOnCountdownListener(object :
            CountdownStrokeTextView.OnCountdownListener {
            override fun onCountdownStart() {
                // 倒计时开始时的回调
                isCountDownStart = true
            }

            // Replaces the button label every tick, which is why refreshADUnlockView checks
            // isCountDownStart before writing text.
            override fun onCountdownTick(remainingSeconds: Int) {
                // 刷新倒计时UI
                tvRightBtn?.text = "${remainingSeconds}s后 试看结束"
            }

            // When the countdown stops, the ad click path runs as if the button were tapped. This
            // requires tvRightBtn to still be set.
            override fun onCountdownStop() {
                isCountDownStart = false
                // 倒计时结束时的回调
                unlockAdListener?.onClick(tvRightBtn!!)
            }
        })

        // The panel starts hidden until a bind or try-watch-start event. refreshView(false)
        // assigns the button roles here, so tvUnlock and tvAdUnlock are non-null by the time
        // onViewCreated registers the exposure observers.
        vDivider?.gone()
        tvTip?.gone()
        view.gone()
        refreshView(false)
        return view
    }


    /**
     * Wires all bus subscriptions, exposure observers and data collectors, then issues the initial
     * requests. Subscriptions capture blockManager once; if the parent manager is absent, its
     * events are simply not observed.
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        LOG.I("付费点会员激励视频", "TryWatchBlock  $this")

        // Publishes this block instance into the shared data so other blocks can reach it.
        putData(this)


        val blockManager = getData("parent_block_manager") as? BlockManager
        // The remaining ad count from other blocks refreshes only the ad button text and
        // visibility.
        blockManager?.getObservable("event_reward_video_times_changed", Int::class.java)
            ?.subscribe {
                refreshADUnlockView(it)
            }

        // The style value is compared with UnlockStyle.AD; any other value means coin-first,
        // unless the user already has unlock status.
        blockManager?.getObservable("event_unlock_style_changed", Int::class.java)?.subscribe {
            val adUnlockFirst = it == UnlockStyle.AD.value
            refreshView(adUnlockFirst)
        }

        // 监听其他 Block 发出的解锁数据变化事件
        blockManager?.getObservable("event_unlock_count_changed", Int::class.java)
            ?.subscribe { unlockCount ->
                LOG.I(
                    "付费点会员激励视频",
                    "EVENT_UNLOCK_COUNT_CHANGED: $unlockCount, 重新刷新视频解锁数据"
                )
                // The event payload is only logged; the counts are recomputed from
                // currentFeedModeBean.
                refreshUnlockVideoData()
            }


        // Try-watch playback events toggle the panel and drive the auto-countdown. Pause, resume
        // and end act only in the auto-countdown case.
        getObservable("on_track_event", String::class.java).subscribe {
            LOG.D(TAG, "$it")
            when (it) {
                "event_try_watch_start" -> {
                    val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
                    LOG.D(
                        TAG,
                        "onViewCreated: EVENT_TRY_WATCH_START data:${videoModel?.vid} ${videoModel?.url}"
                    )

                    // Tells other blocks the immersive state changed whenever the panel becomes
                    // relevant.
                    putData("immerse_state_change", true)

                    // Loaded from the plugin context resources, not the host context.
                    val drawable: Drawable =
                        RePlugin.getPluginContext().resources.getDrawable(R.drawable.icon_try_watch)
                    tvTitle?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                    tvTitle?.compoundDrawablePadding = 4.dpToPx().toInt()
                    view?.visible()
                    LOG.I("付费点会员激励视频",  "EVENT_TRY_WATCH_START,按钮父布局可见$this")
                    //广告解锁优先显示 间隔时间提醒并且不是已解锁状态
                    if (isAdUnlockFirstAndAutoCountDown() && videoModel != null) {
                        val videoView: VideoView? = getData(VideoView::class.java)
                        val player = videoView?.player()
                        val speed = player?.speed ?: 1f
                        // The countdown matches real playback time: for tryDuration 30 and speed
                        // 1.5, 30 / 1.5 × 1000 = 20000 ms. With no player, speed defaults to 1,
                        // giving 30000 ms.
                        tvRightBtn?.setCountdownDuration((videoModel.tryDuration / speed * 1000).toLong())
                        tvRightBtn?.startCountdown()
                    }
                }

                "event_try_watch_end" -> {
                    // Hiding happens in every case. Stopping the countdown only happens in the
                    // auto-countdown case.
                    view?.gone()
                    if (isAdUnlockFirstAndAutoCountDown()) {
                        tvRightBtn?.stopCountdown()
                    }
                }

                "event_try_watch_pause" -> {
                    if (isAdUnlockFirstAndAutoCountDown()) {
                        tvRightBtn?.pauseCountdown()
                    }
                }

                "event_try_watch_resume" -> {
                    if (isAdUnlockFirstAndAutoCountDown()) {
                        tvRightBtn?.startCountdown()
                    }
                }

                "event_checkout_dialog_need_show" -> {

                    // Same immersive signal as try-watch start. The try-watch icon is removed from
                    // the title because the checkout dialog is shown instead.
                    val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
                    LOG.D(
                        TAG,
                        "onViewCreated: EVENT_TRY_WATCH_START data:${videoModel?.vid} ${videoModel?.url}"
                    )

                    putData("immerse_state_change", true)
                    tvTitle?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

                }
            }
        }


        // The panel shows only for a try-watchable model with tryType 2. It replays the last
        // cached bus values for reward count and style first, since their events may have fired
        // before this bind.
        getObservable("view_holder_bind", Boolean::class.java)
            .subscribe { bindEvent ->
                val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
                LOG.D(
                    TAG,
                    "onViewCreated: view_holder_bind_event = ${bindEvent}  data:${videoModel?.vid} ${videoModel?.url}"
                )
                if (videoModel != null && canTryListenOrWatch(videoModel) && videoModel.tryType == 2) {
                    (blockManager?.getData("event_reward_video_times_changed") as? Int)?.let {
                        refreshADUnlockView(it)
                    }
                    (blockManager?.getData("event_unlock_style_changed") as? Int)?.let {
                        refreshView(it == UnlockStyle.AD.value)
                    }

                    view?.visible()
                    LOG.I("付费点会员激励视频",  "VIEW_HOLDER_BIND_EVENT,按钮父布局可见$this")
                    putData("immerse_state_change", true)
                } else {
                    // Any other bind (no model, not watchable, another tryType) stops the
                    // countdown and hides the panel.
                    tvRightBtn?.stopCountdown(true)
                    view?.gone()
                }
            }


        // The payload set is ignored. The handler reads the current video model, updates curPlayId
        // and the title, and may request unlock data.
        blockManager?.getObservable(
            "event_unlock_orders_change",
            MutableSet::class.java
        )
            ?.subscribe {


                val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
                val playId = videoModel?.collectionInfo?.playId
                curPlayId = playId
                val juJiId = videoModel?.juJiId
                val juJiName = videoModel?.juJiName
                tvTitle?.text = videoModel?.collectionInfo?.playName

                // A request is made once per episode change. Any canPlay other than 1, including
                // null, triggers it; canPlay 1 skips it, while lastJujiId still advances.
                if (playId != null && juJiId != null && juJiId != lastJujiId) {
                    lastJujiId = juJiId
                    // 检查章节是否可播放，可播放则跳过请求
                    if (videoModel?.canPlay != 1) {
                        // 不可播放（付费章节），发起请求查询解锁数据
                            LOG.I("付费点会员激励视频", "试看页按钮发起请求:$juJiName")
                        unlockViewModel.refreshData(playId)
                    } else {
                        // 可播放（免费章节），跳过请求
                        LOG.D("付费点会员激励视频", "试看页按钮跳过请求(免费章节):$juJiName")
                    }
                }
            }

        // Detaching hides the panel and stops the countdown. Attaching hides it only if the model
        // is no longer try-watchable, and never shows it.
        getObservable("is_attach_from_window", Boolean::class.java).subscribe {

            val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
            LOG.D(
                TAG,
                "onViewCreated: isAttachFromWindow = ${it}  data:${videoModel?.vid} ${videoModel?.url}"
            )
            if (!it) {
                tvRightBtn?.stopCountdown(true)
                view?.gone()
            } else if (videoModel != null) {
                if (!canTryListenOrWatch(videoModel)) {
                    tvRightBtn?.stopCountdown(true)
                    view?.gone()
                }

            }
        }

        // 监听看广告解锁按钮曝光
        tvAdUnlock?.let {
            // Each exposure passes the observed view, so doExposeBtn compares it with the current
            // tvAdUnlock to pick the cashier id.
            tvAdUnlockVisibilityHandle = ViewVisibilityObserver.observe(it, lifecycle) {
                exposeBtn(it)
            }
        }


        // 监听发币解锁按钮曝光
        tvUnlock?.let {
            tvUnlockVisibilityHandle = ViewVisibilityObserver.observe(it, lifecycle) {
                exposeBtn(it)
            }

        }


        // The collection restarts on every resume and is cancelled when the lifecycle drops below
        // RESUMED. collectLatest suspends while the flow is collected.
        lifecycle.coroutineScope.launch {
            // 当 Lifecycle 处于至少 RESUMED 状态时重新收集数据，设置文案
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.dataFlow.collectLatest {
                    it?.unlockText?.let { text -> tvUnlock?.text = text }
                }
                (blockManager?.getData("event_reward_video_times_changed") as? Int)?.let {
                    refreshADUnlockView(it)
                }
            }
        }

        // A null emission still marks the status as fetched but leaves isUnlockStatus unchanged.
        // This enables the auto-countdown check for users without a bean.
        lifecycle.coroutineScope.launch {
            // 监听试看按钮的 API 数据（章节解锁信息）
            unlockViewModel.dataFlow.collectLatest {
                // 注入当前章节的 videoModel
                val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
                if (it != null) {
                    it.videoModel = videoModel
                }
                currentFeedModeBean = it
                isUnlockStatusFetched = true  // 标记解锁状态已查询
                LOG.I("付费点会员激励视频",
                    "试看按钮请求解锁数据结果:${currentFeedModeBean?.videoModel?.episodesJuJiName}," +
                            "$it")

                if (it != null) {
                    // 如果有数据，设置解锁状态
                    isUnlockStatus = true
                    LOG.I("付费点会员激励视频","设置是否解锁用户为:$isUnlockStatus")
                }

                refreshUnlockVideoData()
            }
        }

        // 主动请求试看按钮数据（如果已有playId）
        val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
        // Dedup here uses lastUnlockRequestPlayId, which is separate from the episode-based
        // lastJujiId in the orders-change handler.
        LOG.I("付费点会员激励视频",
            "尝试请求解锁按钮:curPlayId=${curPlayId}, canPlay=${videoModel?.canPlay}")

        if (curPlayId != null && curPlayId != lastUnlockRequestPlayId) {
            lastUnlockRequestPlayId = curPlayId
            // 检查章节是否可播放，可播放则跳过请求
            if (videoModel?.canPlay != 1) {
                // 不可播放（付费章节），发起请求
                unlockViewModel.refreshData(curPlayId!!)
            } else {
                // 可播放（免费章节），跳过请求
                LOG.D("付费点会员激励视频",
                    "初始化时跳过请求(免费章节):${videoModel?.juJiName}")
            }
        }

        // The checkout data is requested for any known playId, without the canPlay check applied
        // to the unlock request.
        if (curPlayId != null) {
            viewModel.refreshData(curPlayId!!)
        }
    }

    /**
     * Assigns roles and refreshes both buttons. For example, with adUnlockFirst false but
     * isUnlockStatus true, isAdUnlockFirst becomes true: the left button is coin and the right is
     * ad. With both false, coin goes right and ad goes left.
     */
    fun refreshView(adUnlockFirst: Boolean) {
        /*
        切换左右两个按钮
         */
        // 是否广告解锁优先（已解锁用户总是广告优先），决定左右按钮的分配
        isAdUnlockFirst = adUnlockFirst || isUnlockStatus
        if (isAdUnlockFirst) {
            tvUnlock = tvLeftBtn
            tvAdUnlock = tvRightBtn
        } else {
            tvUnlock = tvRightBtn
            tvAdUnlock = tvLeftBtn
        }
        // Both buttons are made visible first. refreshADUnlockView, called below, may hide the ad
        // button again.
        tvAdUnlock?.visible()
        tvUnlock?.visible()
        tvTip?.gone()
        tvUnlock?.setOnClickListener(unlockListener)
        tvAdUnlock?.setOnClickListener(unlockAdListener)


        // Uses the checkout data already loaded; otherwise the existing text stays until the
        // resumed collector sets it.
        val unlockText = viewModel.data?.unlockText
        if(unlockText!=null){
            tvUnlock?.text = unlockText
        }

        val currentVideoModel = getData(VideoModel::class.java) as? ExternalVideoModel
        val currentEpisodesDetailsFeedViewModel =
            getEpisodesDetailsFeedViewModel()
        // Passes the task's remaining ad count, defaulting to 0. This value matters only in the
        // old-logic branch.
        refreshADUnlockView(
            currentEpisodesDetailsFeedViewModel?.adRemainNumFromTask ?: 0
        )
        //广告解锁优先显示 间隔时间提醒并且不是已解锁状态
        if (isAdUnlockFirstAndAutoCountDown()) {
            // The tip needs a visible ad button and a model. With tryDuration 10 and reward amount
            // 2, it says the first 10 seconds are watchable and an ad will play after 10 seconds
            // to unlock 2 episodes.
            if (tvAdUnlock?.visibility == View.VISIBLE && currentVideoModel != null) {
                tvTip?.visible()
                tvTip?.text =
                    "本集可试看前${currentVideoModel.tryDuration}秒，${currentVideoModel.tryDuration}秒后自动为您播放广告解锁${getRewardAmount()}集"

            }
        }

    }

    /**
     *
     *  改变"看广告的按钮"中广告显示的剩余可看次数文案
     */
    internal fun refreshADUnlockView(rewardAdTimes: Int) {
        // 合规流程下不显示看广告解锁
        if (IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() == true) {
            // The compliance check runs first, so under it neither the new nor the old logic can
            // show the ad button.
            tvAdUnlock?.gone()
            vDivider?.gone()
            return
        }

        //启用解锁剧集并且已经拿到解锁剧集数
        if (isUnlockStatus) {
            // 检查是否还有可用的奖励次数
            val hasAvailableReward = VideoUnlockProgressHelper.hasAvailableUnlockReward(currentFeedModeBean)

            // In the new logic, the helper decides from the bean whether any reward is left. With
            // none, the button and divider are hidden.
            if (!hasAvailableReward) {
                // 没有可用奖励次数时，隐藏看广告按钮
                tvAdUnlock?.gone()
                vDivider?.gone()
                LOG.I("付费点会员激励视频",  "refreshADUnlockView:没有可用奖励次数，隐藏广告解锁按钮$this")
                return
            }
            tvAdUnlock?.visible()
            val currentVideoModel = getData(VideoModel::class.java) as? ExternalVideoModel
            // A missing model gives order 0 and an empty playId, so the target count lookup falls
            // back to 0.
            val currentOrder = currentVideoModel?.collectionInfo?.order ?: 0
            val playId = currentVideoModel?.collectionInfo?.playId ?: ""
            val currentEpisodesDetailsFeedViewModel =
                getEpisodesDetailsFeedViewModel()
            // Target count of the play page data, passed with the current order and the cached
            // unlockEpisodeCount to the helper.
            val totalCount = currentEpisodesDetailsFeedViewModel?.getPlayInfoPageData(playId)?.target_count ?: 0

            // 新逻辑计算：使用 VideoUnlockProgressHelper
            val actualUnlockCount = VideoUnlockProgressHelper.calculateActualUnlockCount(
                currentOrder,
                totalCount,
                unlockEpisodeCount
            )

            LOG.I(
                "付费点会员激励视频",

                "refreshADUnlockView:设置试看页按钮文案，新逻辑,${currentVideoModel?.episodesJuJiName}," +
                        "currentOrder=${currentOrder},totalCount=${totalCount},actualUnlockCount=${actualUnlockCount}"
            )
            // Uses the videoCount cached by refreshUnlockVideoData and the helper result. This
            // branch does not touch the divider's visibility.
            tvAdUnlock?.text =
                "看${videoCount}个视频解锁${actualUnlockCount}集"
        } else {
            // 老逻辑：使用任务信息
            if (rewardAdTimes > 0) {
                // Old logic: a positive ad count shows the button only when the first gift has a
                // non-null amount. A null amount leaves visibility unchanged.
                val currentEpisodesDetailsFeedViewModel =
                    getEpisodesDetailsFeedViewModel()
                val rewardShowInfo =
                    currentEpisodesDetailsFeedViewModel?.closeCashierTaskInfo?.unRewardSubTask?.giftInfo?.getOrNull(
                        0
                    ) as? GiftInfo
                val rewardAmount = rewardShowInfo?.amount
                if (rewardAmount != null) {
                    // 看广告按钮来源于服务端 且可以看广告
                    tvAdUnlock?.visible()
                    vDivider?.visible()
                    // During a countdown, visibility is still updated but the tick label is kept.
                    if (!isCountDownStart) {
                        // 正在展示看广告解锁，在非倒计时不动态更新文案
                        tvAdUnlock?.text =
                            currentEpisodesDetailsFeedViewModel?.closeCashierTaskInfo?.unRewardSubTask?.title
                        if (isDebug()) {
                            LOG.I(
                                "付费点会员激励视频",
                                "refreshADUnlockView:设置文案，老逻辑:${tvAdUnlock?.text}," +
                                        "${currentFeedModeBean?.videoModel?.episodesJuJiName}"

                            )
                        }
                    }
                }
            } else {
                // Zero or negative remaining ad count hides the ad button and divider.
                tvAdUnlock?.gone()
                vDivider?.gone()
            }
        }
    }

    /**
     * 刷新视频解锁相关数据（videoCount, unlockEpisodeCount, countdownSeconds, datelineFlag）
     * 从currentFeedModeBean提取数据后刷新视图；没有数据时使用默认值
     */
     internal fun refreshUnlockVideoData() {
        // 提取视频解锁数据
        val gradient = currentFeedModeBean?.item_list?.getOrNull(0)?.gradient
        // Only the first item's gradient is read; a missing bean, list or gradient falls to the
        // default branch.
        if (gradient != null) {
            // The helper picks the current video ad step. If it returns null, videoCount and
            // unlockEpisodeCount keep their previous values.
            val videoAd = VideoUnlockProgressHelper.getCurrentVideoAdItem(gradient.video_ad_list)
            if (videoAd != null) {
                videoCount = videoAd.video_count
                unlockEpisodeCount = videoAd.reward_amount
                LOG.I(
                    "付费点会员激励视频",

                    "试看按钮这次取的解锁数据结果videoCount=${videoCount},unlockEpisodeCount=${unlockEpisodeCount}," +
                            currentFeedModeBean?.videoModel?.episodesJuJiName
                )
            }

            // 只从API返回的数据中设置倒计时信息
            countdownSeconds = gradient.dateline_time
            // The countdown values are cached here; this class does not read them elsewhere.
            datelineFlag = gradient.dateline_flag

            // 刷新视图
            refreshView(false)
        } else {
            // 如果没有数据，使用默认值
            videoCount = 1
            // The defaults give videoCount 1 and unlockEpisodeCount 1. Unlike the data branch,
            // this branch does not call refreshView, so the buttons keep their current state.
            unlockEpisodeCount = 1
            countdownSeconds = 5 // 默认5秒
            datelineFlag = 0
        }
    }
}

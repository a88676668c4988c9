/*
 * Drives the unlock page shown over a feed episode that cannot be played. The page shows the
 * episode price, the account balance, a paid unlock button, an ad-unlock button and the try-listen
 * or try-watch status. onCreateView inflates and wires the views. onViewCreated then subscribes to
 * BlockManager events (balance, reward-ad times, unlock counts, pending orders) and to this
 * block's own observables (try events, attach, view-holder bind), and each handler reads the
 * current ExternalVideoModel through getData to decide whether the page is visible.
 * CheckoutCounterViewModel supplies the unlock button text and gearId, and the first non-null
 * FeedModeBean from UnlockViewModel turns on isUnlockStatus, which switches the ad button to its
 * watch-N-videos text and enables click and exposure tracking.
 */
package com.torbedor.shortplay.feed.impl.player.block

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bytedance.playerkit.player.playback.VideoView
import com.cy.common.base.init.CYAdSDK
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.view.block.Block
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.isNetworkAvailable
import com.torbedor.base.setMiddleBold
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.reward.VideoUnlockProgressHelper
import com.torbedor.shortplay.feed.impl.player.utils.ViewVisibilityHandle
import com.torbedor.shortplay.feed.impl.player.utils.ViewVisibilityObserver
import com.torbedor.shortplay.feed.impl.player.utils.canTryListenOrWatch
import com.torbedor.shortplay.feed.impl.player.utils.getEpisodesDetailsFeedViewModel
import com.torbedor.shortplay.feed.impl.player.utils.getTrackView
import com.torbedor.shortplay.feed.impl.viewmodel.CheckoutCounterViewModel
import com.torbedor.shortplay.feed.impl.viewmodel.UnlockViewModel
import com.torbedor.shortplay.mine.api.bean.VirtualAccountBean
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import com.torbedor.utils.config.CommonConfig
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.isVisible
import com.torbedor.utils.extension.visible
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONObject

public class PlayUnlockBlock : Block() {
    private var llTryListenStatus: LinearLayout? = null
    private var llTryWatchStatus: LinearLayout? = null
    private var lottieAnimationView: LottieAnimationView? = null
    private var tvAdUnlock: TextView? = null
    private var tvTryListenStatus: TextView? = null
    private var tvAccountBalance: TextView? = null
    /**
     * Becomes true the first time UnlockViewModel emits a non-null FeedModeBean and is never set
     * back to false in this class. It selects the unlock-offer branch in the ad button click,
     * clickBtn, exposeBtn and refreshADUnlockView.
     */
    private var isUnlockStatus: Boolean = false
    internal var tvUnlock: TextView? = null
    /**
     * juJiId of the last episode for which requestUnlockData sent a request, so repeated events
     * for the same episode send only one request.
     */
    private var lastJujiId: Int? = null
    /**
     * playId of the current collection, written only by the order-change and attach subscribers in
     * onViewCreated.
     */
    private var curPlayId: String? = null

    internal val viewModel by lazy { CheckoutCounterViewModel() }
    private val unlockViewModel by lazy { UnlockViewModel()  }
    /**
     * Latest bean from UnlockViewModel, with videoModel filled in from the block's current
     * ExternalVideoModel; null until the first emission. Its id is the cashier id reported for the
     * ad-unlock button, and its videoModel fills the drama and episode fields of every tracking
     * event.
     */
    var currentFeedModeBean : FeedModeBean? = null
        private set
    /**
     * Together with videoCount, this is taken from the current video_ad_list item and builds the
     * ad button text "看{videoCount}个视频解锁{n}集".
     */
    private var unlockEpisodeCount: Int = 0
    private var videoCount: Int = 0
    private var countdownSeconds: Int = 0 // 保存倒计时秒数
    private var datelineFlag: Int = 0
    /**
     * Limits the CYAdSDK entrance exposure in doExposeBtn to once per block instance; nothing
     * resets it.
     */
    private var hasExpose = false
    /**
     * Handles returned by ViewVisibilityObserver.observe in onViewCreated, one for each unlock
     * button.
     */
    private var tvUnlockVisibilityHandle: ViewVisibilityHandle? = null
    private var tvAdUnlockVisibilityHandle: ViewVisibilityHandle? = null

    public override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // The layout is inflated from parent's context without attaching, so parent must be
        // non-null or the call throws.
        val rootView = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_unlock_page, parent, false)
        // Setting a click listener makes the root clickable, so taps on empty areas of the page
        // are consumed here and published as event_unlock_empty_click.
        rootView.setOnClickListener {
            putData("on_click", "event_unlock_empty_click")
        }
        tvEpisodesPrice = rootView.findViewById(R.id.tv_episodes_price)
        tvAccountBalance = rootView.findViewById(R.id.tv_account_balance)
        llTryListenStatus = rootView.findViewById(R.id.ll_try_listen_status)
        llTryWatchStatus = rootView.findViewById(R.id.ll_try_watch_status)
        lottieAnimationView = rootView.findViewById(R.id.lottie_try_listen_status)
        tvTryListenStatus = rootView.findViewById(R.id.tv_try_listen_status)
        tvUnlock = rootView.findViewById(R.id.tv_unlock)
        tvAdUnlock = rootView.findViewById(R.id.tv_ad_unlock)
        tvUnlock?.let {
            it.setOnClickListener {
                // The autolock flag is stored on every tap before the network check, so it is set
                // even when the tap ends in the offline toast.
                CommonConfig.setBoolean("autolock", true)
                if (context != null && context?.isNetworkAvailable() == true) {
                    tvUnlock?.text?.toString()?.let { buttonText ->
                        val playId = viewModel.data?.gearId ?: ""
                        clickBtn(buttonText, playId)
                    }
                    putData("on_click", "event_unlock_click")
                } else {
                    ToastUtil.centerShow(RePlugin.getPluginContext().getResources().getString(R.string.net_error))
                }
            }
        }
        // INVISIBLE keeps the button's layout space until refreshADUnlockView decides whether to
        // show it.
        tvAdUnlock?.also { it.setVisibility(View.INVISIBLE) } // 默认隐藏广告解锁按钮
        tvAdUnlock?.let {
            it.setOnClickListener {
                // With an unlock offer loaded, the tap is tracked and published as
                // event_video_unlock_click without any network check. Otherwise it needs a network
                // connection and is published as event_unlock_ad_click.
                if (isUnlockStatus) {
                    tvAdUnlock?.text?.toString()?.let { buttonText ->
                        val playId = currentFeedModeBean?.id ?: ""
                        clickBtn(buttonText, playId)
                    }
                    putData("on_click", "event_video_unlock_click")
                } else {
                    if (context != null && context?.isNetworkAvailable() == true) {
                        putData("on_click", "event_unlock_ad_click")
                    } else {
                        ToastUtil.centerShow(RePlugin.getPluginContext().getResources().getString(R.string.net_error))
                    }
                }
            }
        }
        // Uses any checkout data the view model already holds; later text changes arrive through
        // dataFlow in onViewCreated.
        viewModel.data?.unlockText?.let { tvUnlock?.setText(it) }
        // 设置Lottie动画
        lottieAnimationView?.setAnimation(R.raw.try_listen)
        // The animation loops until the try-listen-end or checkout-dialog events pause it.
        lottieAnimationView?.setRepeatCount(LottieDrawable.INFINITE)
        return rootView
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    public override fun onViewCreated() {
        super.onViewCreated()
        putData(this)
        val blockManager = getData("parent_block_manager") as? BlockManager
        blockManager?.getObservable("event_virtual_account_change", VirtualAccountBean::class.java)?.subscribe{ bean ->
            // 设置给TextView
            tvAccountBalance?.let {
                // The prefix "账户余额 " is five characters, so the red span starts at index 5 and
                // covers the amount: for total_amount 120 it spans indices 5 to 8.
                val balanceText = "账户余额 "+bean.total_amount+" 映币"
                val balanceSpan = SpannableString(balanceText)
                balanceSpan.setSpan(ForegroundColorSpan(Color.parseColor("#F64637")), 5, 5 +bean.total_amount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                it.setText(balanceSpan)
            }
        }
        blockManager?.getObservable("event_reward_video_times_changed", Int::class.java)
            ?.subscribe {
                // Outside unlock mode this count decides whether the task button shows; once
                // isUnlockStatus is true, refreshADUnlockView ignores the value.
                refreshADUnlockView(it)
            }
        blockManager?.getObservable("event_unlock_count_changed", Int::class.java)
            ?.subscribe {
                // Re-reads the offer's video_ad_list so that the video count and episode count on
                // the ad button are recalculated.
                refreshUnlockVideoData()
            }
        // Try-watch and try-listen events arrive on the ON key and only toggle the status rows,
        // the Lottie animation and the page itself.
        getObservable(ON, String::class.java).subscribe{
            when (it) {
                "event_try_watch_start" -> {
                    // 试看开始，隐藏解锁页
                    llTryListenStatus?.gone()
                    llTryWatchStatus?.gone()
                    // While a trial is playing, the whole unlock page is hidden.
                    view?.gone()
                }
                "event_try_watch_end" -> {
                    // 试看结束，显示解锁按钮
                    view?.visible()
                    // Showing the page also sends immerse_state_change false through putData.
                    putData("immerse_state_change", false)
                    llTryListenStatus?.gone()
                    llTryWatchStatus?.visible()
                }
                "event_checkout_dialog_need_show" -> {
                    llTryWatchStatus?.gone()
                    llTryListenStatus?.gone()
                    lottieAnimationView?.pauseAnimation()
                    lottieAnimationView?.gone()
                }
                "event_try_listen_start" -> {
                    // 试听动画已在播放时不重复处理
                    if (lottieAnimationView?.isVisible() == true && lottieAnimationView?.isAnimating == true) {
                        return@subscribe
                    }
                    llTryWatchStatus?.gone()
                    llTryListenStatus?.visible()
                    lottieAnimationView?.visible()
                    lottieAnimationView?.playAnimation()
                    putData("immerse_state_change", false)
                    tvTryListenStatus?.setText("试听中")
                }
                "event_try_listen_end" -> {
                    // 试听结束
                    llTryWatchStatus?.gone()
                    llTryListenStatus?.visible()
                    lottieAnimationView?.pauseAnimation()
                    tvTryListenStatus?.setText("试听结束")
                    lottieAnimationView?.gone()
                }
            }
        }
        // Fires with the set of orders that have pending unlocks; pages for playable episodes
        // (canPlay == 1) are hidden instead.
        blockManager?.getObservable("event_unlock_orders_change", Set::class.java)?.subscribe {
            val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
            val tempPlayId = videoModel?.collectionInfo?.playId
            curPlayId = tempPlayId
            if (videoModel?.canPlay == 1) {
                view?.gone()
            } else {
                view?.visible()
                val order = videoModel?.collectionInfo?.order
                // When the current episode's order is in the set, the loading view replaces the
                // unlock container and the try rows. Otherwise the container returns and the try
                // status is recalculated.
                if (it.contains(order)) {
                    view?.findViewById<View>(R.id.feed_unlock_container)?.gone()
                    llTryListenStatus?.gone()
                    llTryWatchStatus?.gone()
                    view?.findViewById<View>(R.id.feed_unlock_loading)?.visible()
                } else {
                    view?.findViewById<View>(R.id.feed_unlock_container)?.visible()
                    view?.findViewById<View>(R.id.feed_unlock_loading)?.gone()
                    checkTryStatus(videoModel)
                }
                // Runs in both branches; requestUnlockData drops the call if this juJiId was
                // already requested.
                requestUnlockData(videoModel)
            }
        }
        getObservable("is_attach_from_window", Boolean::class.java).subscribe {
            // A false value means the holder left the window, so the page is hidden.
            if (it == false) {
                view?.gone()
            } else {
                val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
                val tempPlayId = videoModel?.collectionInfo?.playId
                curPlayId = tempPlayId
                if (tempPlayId != null) {
                    // Refreshes the checkout text and gearId for this collection on every attach,
                    // whether or not the episode can be played.
                    viewModel.refreshData(tempPlayId)
                }
                if (videoModel?.canPlay == 1) {
                    view?.gone()
                } else {
                    view?.visible()
                    checkTryStatus(videoModel)
                    // The order event may have come before this page existed: ask for the offer here too.
                    requestUnlockData(videoModel)
                }
            }
        }

        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
            if (videoModel?.canPlay == 1) {
                view?.gone()
            } else {
                val price = videoModel?.price
                // Reads the stored value for event_virtual_account_change, so a balance published
                // before this bind is still shown.
                val virtualAccountBean = blockManager?.getData("event_virtual_account_change")
                (virtualAccountBean as? VirtualAccountBean)?.let {
                    tvAccountBalance?.let { tv ->
                        val balanceText = "账户余额 "+it.total_amount+" 映币"
                        val balanceSpan = SpannableString(balanceText)
                        balanceSpan.setSpan(ForegroundColorSpan(Color.parseColor("#F64637")), 5, 5 +it.total_amount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        tv.setText(balanceSpan)
                    }
                    tvAccountBalance?.setMiddleBold()
                }
                tvEpisodesPrice?.let {
                    // The prefix "本集价格 " is also five characters, so the span starts at 5. For
                    // price 30 it covers "30"; a null price prints as "null" and the span then
                    // covers those four characters.
                    val text = "本集价格 "+price+" 映币"
                    val spannableString = SpannableString(text)
                    spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#F64637")), 5, 5 + price.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    it.text = spannableString
                }
                tvEpisodesPrice?.setMiddleBold()
                // The last stored reward-ad count decides the ad button on each bind.
                val adTimes = blockManager?.getData("event_reward_video_times_changed") as? Int
                adTimes?.let {
                    refreshADUnlockView(it)
                }
                view?.visible()
                checkTryStatus(videoModel)
                val videoView: VideoView? = getData(VideoView::class.java)
                videoView?.player()?.let {
                    // Stops any playback in progress while the unlock page is shown for an episode
                    // that is not playable.
                    if (it.isInPlaybackState) {
                        videoView.stopPlayback()
                    }
                }
            }
        }
        
        // 使用 repeatOnLifecycle 在生命周期转换时激活/取消 Flow 收集
        lifecycle.coroutineScope.launch {
            // The collection runs only while the lifecycle is RESUMED and restarts each time it
            // resumes. collectLatest cancels the handling of an older value when a newer one
            // arrives.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // 只在 RESUMED 状态收集 Flow
                viewModel.dataFlow.collectLatest {
                    it?.unlockText?.let { text -> tvUnlock?.setText(text) }
                }
                val adTimes = blockManager?.getData("event_reward_video_times_changed") as? Int
                adTimes?.let {
                    refreshADUnlockView(it)
                }
            }
        }

        lifecycle.coroutineScope.launch {
            // The offer flow is collected for the whole lifecycle scope, not only while resumed,
            // so the offer state keeps updating in the background.
            unlockViewModel.dataFlow.collectLatest {
                if (it != null) {
                    // Binds the bean to the episode on screen at the moment of emission, and the
                    // tracking fields later read it from there.
                    it.videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
                }
                currentFeedModeBean = it
                LOG.I(
                    "付费点会员激励视频",
                    "试看结束页请求解锁数据结果:${currentFeedModeBean?.videoModel?.episodesJuJiName}" + it.toString()
                )
                // A null emission clears currentFeedModeBean but leaves isUnlockStatus as it was.
                if (it != null) {
                    isUnlockStatus = true
                    LOG.I("付费点会员激励视频", this@PlayUnlockBlock.toString() + "设置是否解锁用户为:" + isUnlockStatus)
                }
                // refreshUnlockVideoData sets the ad-unlock counts for the new bean, or the
                // defaults when it is null.
                refreshUnlockVideoData()
            }
        }
        // curPlayId is written only by the subscribers above, so this refresh runs only if one of
        // them has already set it.
        curPlayId?.let {
            viewModel.refreshData(it)
        }
        // Each button's exposure goes through exposeBtn when ViewVisibilityObserver reports that
        // the button has become visible within this lifecycle.
        tvAdUnlock?.let { adUnlock ->
            tvAdUnlockVisibilityHandle = ViewVisibilityObserver.observe(
                adUnlock,
                lifecycle
            ) {
                exposeBtn(adUnlock)
            }
        }
        tvUnlock?.let { unlock ->
            tvUnlockVisibilityHandle = ViewVisibilityObserver.observe(
                unlock,
                lifecycle
            ) {
                exposeBtn(unlock)
            }
        }
    }

    private fun requestUnlockData(videoModel: ExternalVideoModel?) {
        val tempPlayId = videoModel?.collectionInfo?.playId
        val tempJujiId = videoModel?.juJiId
        // Sends one request per episode. With lastJujiId 42, another event for juJiId 42 is
        // dropped, while juJiId 43 requests data for its playId.
        if (tempPlayId != null && tempJujiId != null && tempJujiId != lastJujiId) {
            lastJujiId = tempJujiId
            LOG.I(
                "付费点会员激励视频",
                "试看结束页解锁按钮发起请求:${videoModel?.juJiName}"
            )
            unlockViewModel.refreshData(tempPlayId)
        }
    }

    /**
     * Picks the try rows from tryType. An empty url or tryType 0 hides both rows. For tryType 2,
     * an episode that can still be tried hides the whole page, and one that cannot shows the
     * try-watch row. For tryType 1, the listen row is shown if trying is over, or if trying is
     * still allowed and the player is playing. Any other tryType leaves the views unchanged.
     */
    private fun checkTryStatus(videoModel :ExternalVideoModel?)  {
        if (videoModel?.url.isNullOrEmpty() || videoModel?.tryType == 0 ) {
            llTryListenStatus?.gone()
            llTryWatchStatus?.gone()
        } else if (videoModel != null && videoModel?.tryType == 2) {
            // 是否仍可试看
            val canTry = canTryListenOrWatch(videoModel)
            if (canTry === true) {
                view?.gone()
            } else {
                //试看结束状态
                llTryListenStatus?.gone()
                llTryWatchStatus?.visible()
            }
        } else {
            if (videoModel != null && videoModel?.tryType == 1) {
                val canTry = canTryListenOrWatch(videoModel)
                if (canTry) {
                    // 如果是试听状态需要保证是当前视频
                    val videoView: VideoView? = getData(VideoView::class.java)
                    videoView?.let {
                        // 判断视频是否正在播放
                        if (it.player()?.isPlaying == true) {
                            // 播放中试听
                            llTryListenStatus?.visible()
                            llTryWatchStatus?.gone()
                        }
                    }

                } else {
                    // 不可续听状态
                    llTryListenStatus?.visible()
                    llTryWatchStatus?.gone()
                }
            }
        }
    }

    private fun clickBtn(text: String, cashierId: String) {
        // Only records a click_play_content tracking event, and only once an unlock offer has
        // loaded; the unlock action itself goes out through the putData calls in the click
        // listeners.
        if (isUnlockStatus) {
            LOG.I(
                "付费点会员激励视频",

                "按钮点击埋点触发: 试看结束按钮:${text}cashier_id=${cashierId}"
            )

            // 发送埋点事件
            getTrackView()?.doTrackEvent(
                "click_play_content",
                JSONObject().apply {
                    putIfAbsent("page", "播放页")
                    putIfAbsent("page_type", "play")
                    putIfAbsent("from_page", "收银台")
                    putIfAbsent("from_page_type", "cashier")
                    putIfAbsent("position", "解锁模块")
                    putIfAbsent("content", text)
                    putIfAbsent("cashier_id", cashierId)
                    // These fields come from the offer's videoModel, so they describe the episode
                    // on screen when the offer arrived.
                    putIfAbsent("duanju_id", currentFeedModeBean?.videoModel?.collectionInfo?.playId)
                    putIfAbsent("juji_id", currentFeedModeBean?.videoModel?.juJiId?.toString())
                    putIfAbsent("duanju_name", currentFeedModeBean?.videoModel?.collectionInfo?.playName)
                    putIfAbsent("juji_name", currentFeedModeBean?.videoModel?.episodesJuJiName)
                }
            )
        }
    }

    private var tvEpisodesPrice: TextView? = null

    private fun doExposeBtn(btn: TextView){
        val text = btn.text
        var playId = viewModel.data?.gearId ?: ""
        // The ad button reports the offer id as its cashier id; the paid unlock button reports the
        // checkout gearId.
        if (tvAdUnlock == btn){
            playId = currentFeedModeBean?.id ?: ""
        }
        LOG.I(
            "付费点会员激励视频",
            "按钮曝光埋点触发: 试看结束按钮:${text}cashier_id=${playId}"
        )
        getTrackView()?.doTrackEvent(
            "get_play_content",
            JSONObject().apply {
                putIfAbsent("page", "播放页")
                putIfAbsent("page_type", "play")
                putIfAbsent("from_page", "收银台")
                putIfAbsent("from_page_type", "cashier")
                putIfAbsent("position", "解锁模块")
                putIfAbsent("content", text)
                putIfAbsent("cashier_id", playId)
                putIfAbsent("duanju_id", currentFeedModeBean?.videoModel?.collectionInfo?.playId)
                putIfAbsent("juji_id", currentFeedModeBean?.videoModel?.juJiId?.toString())
                putIfAbsent("duanju_name", currentFeedModeBean?.videoModel?.collectionInfo?.playName)
                putIfAbsent("juji_name", currentFeedModeBean?.videoModel?.episodesJuJiName)
                val viewModelData = getEpisodesDetailsFeedViewModel()
                // crowdpack_id is added only when the cashier task info carries a dmp_id.
                viewModelData?.closeCashierTaskInfo?.dmp_id?.let {
                    putIfAbsent("crowdpack_id", it)
                }
            }
        )
        // The get_play_content event is sent on every exposure, but the CYAdSDK entrance exposure
        // is sent at most once per block.
        if (hasExpose.not()){
            hasExpose = true
            CYAdSDK.reportVideoEntranceExpose(
                "VIDEO_UNLOCK_CASHIER_AGAIN",
                Bundle().apply {
                    putString("enterPos", "VIDEO_UNLOCK_CASHIER_AGAIN")
                }
            )
        }
    }

    private fun exposeBtn(btn: TextView){
        // With the offer loaded, the exposure is reported at once. Otherwise there is one check
        // after 3000 ms: if isUnlockStatus is still false then, this exposure is never reported.
        if (isUnlockStatus) {
            doExposeBtn(btn)
            return
        }
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if (isUnlockStatus) {
                    doExposeBtn(btn)
                }
            },
            3000L
        )
    }

    internal fun refreshADUnlockView(rewardAdTimes:Int){
        // When the local compliance procedure is on, the ad button stays invisible whatever the
        // offer or count.
        if (IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() == true){
            tvAdUnlock?.setVisibility(View.INVISIBLE)
            return
        }
        // Unlock mode takes the button text from the offer and ignores rewardAdTimes.
        if (isUnlockStatus) {
            // 验证是否有可用奖励
            if (VideoUnlockProgressHelper.hasAvailableUnlockReward(currentFeedModeBean).not()) {
                // 没有可用奖励，隐藏广告解锁按钮
                tvAdUnlock?.gone()
                LOG.I(
                    "付费点会员激励视频",
                    this@PlayUnlockBlock.toString() + "refreshADUnlockView:没有可用奖励，隐藏广告解锁按钮"
                )
                return
            }

            // 显示广告解锁按钮
            tvAdUnlock?.visible()
            tvAdUnlock?.setVisibility(View.VISIBLE)

            // 获取当前视频订单和总集数
            val videoModel = getData(VideoModel::class.java) as? ExternalVideoModel
            // Missing order or total both fall back to 0 before calculateActualUnlockCount applies
            // the counts from refreshUnlockVideoData.
            val order = videoModel?.collectionInfo?.order ?: 0
            val playId = videoModel?.collectionInfo?.playId ?: ""
            val viewModelData = getEpisodesDetailsFeedViewModel()
            val total = viewModelData?.getPlayInfoPageData(playId)?.target_count ?: 0

            // 计算实际解锁数量
            val actualUnlockCount = VideoUnlockProgressHelper.calculateActualUnlockCount(
                order,
                total,
                unlockEpisodeCount
            )

            LOG.I(
                "付费点会员激励视频",
                "${this@PlayUnlockBlock}refreshADUnlockView:设置文案，新逻辑${this@PlayUnlockBlock},currentOrder=$order,totalCount=$total,actualUnlockCount=$actualUnlockCount"
            )

            // 更新按钮文案
            tvAdUnlock?.setText("看${videoCount}个视频解锁${actualUnlockCount}集")
        } else {
            // Without an offer, the button shows the unrewarded subtask title only when the count
            // is positive and the first gift has an amount. If that amount is missing, the
            // visibility stays as it was.
            if (rewardAdTimes > 0){
                val viewModelData = getEpisodesDetailsFeedViewModel()
                viewModelData?.closeCashierTaskInfo?.unRewardSubTask?.giftInfo?.getOrNull(0)?.amount?.let {
                    it.toFloat()
                    tvAdUnlock?.setVisibility(View.VISIBLE)
                    tvAdUnlock?.let { tvAdUnlock->
                        tvAdUnlock.setText(viewModelData.closeCashierTaskInfo?.unRewardSubTask?.title)
                    }
                }
            }else {
                // A zero or negative count hides the button but keeps its space.
                tvAdUnlock?.setVisibility(View.INVISIBLE)
            }
    }
    }

    /**
     * 刷新广告解锁数据
     * 使用 VideoUnlockProgressHelper 从 video_ad_list 获取当前数据
     */
    internal fun refreshUnlockVideoData() {
        // Only the first item_list entry's gradient is read.
        val reward = currentFeedModeBean?.item_list?.getOrNull(0)?.gradient

        if (reward != null) {
            // 使用辅助类获取当前视频广告信息
            val videoAdItem = VideoUnlockProgressHelper.getCurrentVideoAdItem(reward.video_ad_list)

            if (videoAdItem != null) {
                // If no current video ad item is found, the counts from the previous offer stay in
                // place.
                videoCount = videoAdItem.video_count
                unlockEpisodeCount = videoAdItem.reward_amount
            }

            // 保存倒计时数据
            countdownSeconds = reward.dateline_time
            datelineFlag = reward.dateline_flag
            // A non-null reward means currentFeedModeBean is non-null, which also set
            // isUnlockStatus. So this call takes the offer branch, and the 0 argument is not read.
            refreshADUnlockView(0)
        } else {
            // 使用默认值
            videoCount = 1
            unlockEpisodeCount = 1
            countdownSeconds = 5
            datelineFlag = 0
        }
    }

    companion object {
        /**
         * Key of this block's observable that carries the try-watch, try-listen and
         * checkout-dialog event strings.
         */
        const val ON = "on_track_event"
    }
}

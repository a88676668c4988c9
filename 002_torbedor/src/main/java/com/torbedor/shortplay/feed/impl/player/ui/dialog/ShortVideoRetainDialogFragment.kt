/*
 * Shows a paged carousel of recommended short-drama video cards over the player, and pauses that
 * player when it opens. onViewCreated wires the views, the pager, two flow collectors and the
 * close button, then asks the view model for data: the root container appears only if data exists,
 * and otherwise the dialog dismisses. Card clicks and playback events come back through
 * VideoCardEventListener and may open the episode player through IPlayerProvider. The flags
 * isNeedTrackPop and canExposeTrackPop are shared with VideoModelsCollector and control when
 * exposure is reported. onDestroyView stops the videos and runs handleDismiss.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.qihoo360.replugin.RePlugin
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.base.EvaDialogFragment
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.api.provider.IPlayerProvider
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.shortplay.feed.impl.player.ui.dialog.adapter.ShortVideoCardPagerAdapter
import com.torbedor.shortplay.feed.impl.player.ui.dialog.adapter.ShortVideoCardTransformer
import com.torbedor.shortplay.feed.impl.player.ui.dialog.adapter.VideoCardEventListener
import com.torbedor.shortplay.feed.impl.player.ui.dialog.adapter.VideoCardPageChangeCallback
import com.torbedor.shortplay.feed.impl.player.ui.dialog.viewmodel.VideoCardsViewModel
import com.torbedor.shortplay.feed.impl.player.ui.view.VideoClickEvent
import com.torbedor.shortplay.feed.impl.player.ui.view.VideoPlaybackState
import com.torbedor.shortplay.feed.impl.player.ui.view.VideoProgressEvent
import com.torbedor.shortplay.operation.api.OperationConst
import com.torbedor.utils.LOG
import com.torbedor.utils.extension.getDp
import kotlinx.coroutines.launch
import org.json.JSONObject

class ShortVideoRetainDialogFragment : EvaDialogFragment(), VideoCardEventListener {

    /**
     * Scoped to this fragment, so the data survives view recreation for as long as the fragment
     * lives.
     */
    private val viewModel: VideoCardsViewModel by viewModels()
    private lateinit var videoPager: ViewPager2
    private lateinit var rootContainer: ConstraintLayout
    private lateinit var ivClose: View

    /**
     * Internal because VideoModelsCollector writes lists into it; it is set in initViewPager,
     * which must run before any collector emits.
     */
    internal lateinit var pagerAdapter: ShortVideoCardPagerAdapter
    private lateinit var cardTransformer: ShortVideoCardTransformer
    private lateinit var pageChangeCallback: VideoCardPageChangeCallback

    /**
     * Set by the show overload before the fragment is added; handleDismiss invokes it at most
     * once.
     */
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Set when the user leaves for the player; it stops handleDismiss from reporting a "关闭" click.
     */
    private var isGotoPlay: Boolean = false
    /**
     * The drama the dialog was opened from; its playId and playName fill the main_duanju fields of
     * every tracking event.
     */
    private var sourceVideoModel: ExternalVideoModel? = null
    /**
     * Holds the latest playback position per playId; each progress event for the same drama
     * overwrites the earlier one, and the map is never cleared while the fragment lives.
     */
    private val videoProgressCache = HashMap<String, Long>()

    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with the RePlugin plugin context makes R.layout resolve against this plugin's
        // resources.
        return LayoutInflater.from(RePlugin.getPluginContext())
            .inflate(R.layout.layout_dialog_short_video_retain_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // initViewPager must come before initObservers, because both collectors read pagerAdapter.
        initViewPager()
        initObservers()
        initClickListeners()
        IPlayerProvider.insOrNull()?.pausePlay()

        // Arms exposure tracking: the first video list that arrives turns this off and turns
        // canExposeTrackPop on.
        isNeedTrackPop = true
        // The container was hidden in initViews. With data it is revealed; without data the dialog
        // goes away through dismissSafely, because this callback may arrive after the state is
        // saved.
        viewModel.loadRecommendData { hasData ->
            if (hasData) {
                rootContainer.visibility = View.VISIBLE
            } else {
                dismissSafely()
            }
        }
    }

    private fun initViews(view: View) {
        ivClose = view.findViewById(R.id.iv_close)
        videoPager = view.findViewById(R.id.viewpager_videos)
        rootContainer = view.findViewById(R.id.root_container)
        // INVISIBLE keeps the layout measured. handleDismiss reports a close only once this
        // becomes VISIBLE.
        rootContainer.visibility = View.INVISIBLE
    }

    private fun initViewPager() {
        // Side padding of 54dp, with clipping turned off, lets the neighbouring cards show at the
        // edges. The 12dp offset goes to the transformer.
        val pageMarginPx = 54.getDp().toInt()
        val offsetPx = 12.getDp().toInt()

        videoPager.setPadding(pageMarginPx, 0, pageMarginPx, 0)
        videoPager.setClipToPadding(false)
        videoPager.setClipChildren(false)
        videoPager.setOffscreenPageLimit(1)

        pagerAdapter = createPagerAdapter()
        videoPager.adapter = pagerAdapter

        cardTransformer = ShortVideoCardTransformer(requireContext(), pagerAdapter, offsetPx)
        videoPager.setPageTransformer(cardTransformer)

        // On each selection, exposure is enabled and a pop event is reported for the newly
        // selected model.
        pageChangeCallback = VideoCardPageChangeCallback(
            pagerAdapter,
            videoPager,
            { position, videoModel ->
                LOG.D(TAG, "onPageSelected position = $position,videoModel= $videoModel")
                canExposeTrackPop = true
                trackPopWindow(videoModel)
            }
        )
        videoPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    private fun initObservers() {
        // collect suspends while its flow runs, so each flow gets its own coroutine. Both
        // coroutines are cancelled with the fragment's lifecycleScope.
        lifecycleScope.launch {
            viewModel.uiState.collect(UiStateCollector(this@ShortVideoRetainDialogFragment))
        }
        lifecycleScope.launch {
            viewModel.videoModels.collect(VideoModelsCollector(this@ShortVideoRetainDialogFragment))
        }
    }

    private fun initClickListeners() {
        ivClose.setOnClickListener {
            LOG.D(TAG, "弹窗关闭按钮被点击")
            dismiss()
        }
    }

    /**
     * Jumps without animation to the adapter position of the first real item, and does so on every
     * non-empty list. A position of 0 or below leaves the pager where it is.
     */
    internal fun initializeViewPagerPosition() {
        val targetPosition = pagerAdapter.getAdapterPositionForRealStart()
        if (targetPosition > 0) {
            videoPager.setCurrentItem(targetPosition, false)
            LOG.D(TAG, "ViewPager初始化到位置：$targetPosition")
        }
    }

    private fun dismissSafely() {
        // Calling dismiss after onSaveInstanceState would throw when the fragment transaction
        // commits; in that case the call is only logged.
        if (isAdded && !isStateSaved) {
            dismiss()
        } else {
            LOG.D(TAG, "Fragment 已不在 FragmentManager 中，跳过 dismiss 调用")
        }
    }

    /**
     * Reached from onDestroyView; clearing the callback after invoking it limits it to one call.
     */
    private fun handleDismiss() {
        LOG.D(TAG, "弹窗被关闭")
        val currentRealIndex = pagerAdapter.getCurrentRealPosition()
        val videoModel = pagerAdapter.getVideoModelAtRealPosition(currentRealIndex)
        // Reports a close only if the user did not go to play and the data had loaded, which is
        // what makes the container visible.
        if (!isGotoPlay && rootContainer.visibility == View.VISIBLE) {
            trackClickWindow(videoModel, "关闭")
        }
        onDismissCallback?.invoke()
        onDismissCallback = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LOG.D(TAG, "页面销毁，停止所有播放")
        // Guarded because the callback may not exist if the view was destroyed before
        // initViewPager ran.
        if (::pageChangeCallback.isInitialized) {
            pageChangeCallback.stopAllVideos()
            videoPager.unregisterOnPageChangeCallback(pageChangeCallback)
        }
        handleDismiss()
        LOG.D(TAG, "短剧留存弹窗已销毁")
    }

    override fun onPause() {
        super.onPause()
        LOG.D(TAG, "页面失去焦点，暂停播放")
        // Paired with onResume: leaving the foreground stops every card, and returning resumes
        // only the current one.
        pageChangeCallback.stopAllVideos()
    }

    override fun onResume() {
        super.onResume()
        // ViewPager2 keeps its internal RecyclerView as child 0, and this cast depends on that.
        val viewPager2RecyclerView = videoPager.getChildAt(0) as RecyclerView
        pagerAdapter.resumeCurrentVideo(viewPager2RecyclerView)

        // Reports exposure again when the dialog returns to the foreground, for example after the
        // player page closes, but only after a list has arrived or a page has been selected.
        if (canExposeTrackPop) {
            val currentRealIndex = pagerAdapter.getCurrentRealPosition()
            val videoModel = pagerAdapter.getVideoModelAtRealPosition(currentRealIndex)
            trackPopWindow(videoModel)
        }
    }

    override fun onStart() {
        super.onStart()
        setupDialogWindow()
    }

    private fun setupDialogWindow() {
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // A full-screen transparent window makes taps outside the card land on decorView.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                window.setGravity(Gravity.BOTTOM)
                window.decorView.setBackgroundColor(Color.TRANSPARENT)

                // An ACTION_DOWN outside rootContainer's screen bounds dismisses the dialog and
                // consumes the event. For example, with the card at y 600..2400, a tap at rawY 300
                // closes it. Touches inside fall through by returning false.
                window.decorView.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        val rootRect = IntArray(2)
                        rootContainer.getLocationOnScreen(rootRect)
                        val rootLeft = rootRect[0]
                        val rootTop = rootRect[1]
                        val rootRight = rootLeft + rootContainer.width
                        val rootBottom = rootTop + rootContainer.height

                        if (event.rawX < rootLeft || event.rawX > rootRight ||
                            event.rawY < rootTop || event.rawY > rootBottom
                        ) {
                            LOG.D(TAG, "点击了卡片区域外，关闭弹窗")
                            dismiss()
                            return@setOnTouchListener true
                        }
                    }
                    false
                }
            }
        }

        // Back press cancels; the fragment then goes away and onDestroyView calls handleDismiss.
        isCancelable = true
    }

    /**
     * Stores the callback and the source model before showing, so both are in place when the views
     * are built. The tag defaults to the class name.
     */
    fun show(
        fragmentManager: FragmentManager,
        sourceVideoModel: ExternalVideoModel? = null,
        tag: String? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        this.onDismissCallback = onDismiss
        this.sourceVideoModel = sourceVideoModel
        show(fragmentManager, tag ?: "ShortVideoRetainDialogFragment")
    }

    override fun onVideoCardClick(
        originalPosition: Int,
        clickEvent: VideoClickEvent,
        videoModel: ExternalVideoModel?
    ) {
        LOG.D(TAG, "视频卡片点击事件：原始位置=$originalPosition, 事件=$clickEvent")
        // Every play-type click opens the same episode at its cached position. RetryClick only
        // logs.
        when (clickEvent) {
            is VideoClickEvent.GoWatchClick,
            is VideoClickEvent.CoverClick,
            is VideoClickEvent.PlayIndicatorClick,
            is VideoClickEvent.TitleClick,
            is VideoClickEvent.VideoClick -> {
                isGotoPlay = true
                trackClickWindow(videoModel, "去观看")
                navigateToPlay(videoModel, false)
            }

            is VideoClickEvent.RetryClick -> {
                LOG.D(TAG, "重试播放：原始位置=$originalPosition")
            }
        }
    }

    override fun onVideoError(
        originalPosition: Int,
        errorCode: Int,
        errorMessage: String,
        videoModel: ExternalVideoModel?
    ) {
        LOG.E(TAG, "视频播放错误：原始位置=$originalPosition, 错误码=$errorCode, 错误信息=$errorMessage")
    }

    override fun onVideoProgress(
        originalPosition: Int,
        progress: VideoProgressEvent,
        videoModel: ExternalVideoModel?
    ) {
        // Progress events with a null or empty playId are ignored.
        val key = videoModel?.collectionInfo?.playId
        if (!key.isNullOrEmpty()) {
            videoProgressCache[key] = progress.position
        }
    }

    override fun onVideoStateChange(
        originalPosition: Int,
        state: VideoPlaybackState,
        videoModel: ExternalVideoModel?
    ) {
        LOG.D(TAG, "视频状态变化：原始位置=$originalPosition, 状态=$state")
        // When playback completes, the next episode opens automatically, starting from 0.
        if (state == VideoPlaybackState.COMPLETED) {
            LOG.D(TAG, "视频播放完成，自动进入二级播放页")
            isGotoPlay = true
            trackClickWindow(videoModel, "去观看")
            navigateToPlay(videoModel, true)
        }
    }

    private fun navigateToPlay(
        videoModel: ExternalVideoModel?,
        isNext: Boolean
    ) {
        val playId = videoModel?.collectionInfo?.playId
        if (playId != null) {
            // A missing order counts as 0. For example, order 3 completed opens episode 4 at 0,
            // while a click on order 3 opens episode 3 at its cached position, or 0 if nothing is
            // cached.
            val prevOrder = videoModel?.collectionInfo?.order ?: 0
            val targetOrder = if (isNext) {
                prevOrder + 1
            } else {
                prevOrder
            }

            LOG.D(TAG, "跳转到短剧播放：playId=$playId order: $targetOrder")

            LOG.D("tracer","跳转到短剧播放：playId=$playId order: $targetOrder 当前进度 ${videoProgressCache[playId]?:0L}")
            // Nothing happens if IPlayerProvider has no instance. The bundle marks the source
            // scene and the starting position for the player.
            IPlayerProvider.insOrNull()?.goEpisodesPlay(targetOrder, playId, Bundle().apply { 
                putString("from_scene", OperationConst.position.POP_EXSECPLAYER.value)
                putString("key_bundle_data_form", "推剧弹窗")
                putInt("VIDEO_SORT", targetOrder)
                putInt("from_type",1)
                putLong("feed_now_video_progress", if (isNext) 0L else videoProgressCache[playId]?:0L)
            })
        } else {
            LOG.W(TAG, "无法获取短剧ID，无法跳转播放")
        }
    }

    private fun createPagerAdapter(): ShortVideoCardPagerAdapter {
        return ShortVideoCardPagerAdapter(this)
    }

    /**
     * Set true by page selection or by the first list; it allows the exposure report in onResume.
     */
    internal var canExposeTrackPop = false
    /**
     * True only between onViewCreated and the first list emission.
     */
    internal var isNeedTrackPop = false

    /**
 * 以下是埋点相关
 */

    private fun trackClickWindow(videoModel: ExternalVideoModel?, content: String) {
        // Uses the same fields as trackPopWindow plus content ("去观看" or "关闭"). The main_duanju
        // fields are added only when the source playId is non-empty.
        val params = JSONObject()
        params.putIfAbsent("window_name", TRACK_PARAM_WINDOW_NAME)
        params.putIfAbsent("page_type", getPageType())
        params.putIfAbsent("page", getPageName())
        params.putIfAbsent(TRACK_PARAM_DUANJU_ID, videoModel?.collectionInfo?.playId)
        params.putIfAbsent(TRACK_PARAM_DUANJU_NAME, videoModel?.collectionInfo?.playName)

        val mainPlayId = sourceVideoModel?.collectionInfo?.playId
        if (!mainPlayId.isNullOrEmpty()) {
            params.putIfAbsent(TRACK_PARAM_MAIN_DUANJU_ID, mainPlayId)
            params.putIfAbsent(TRACK_PARAM_MAIN_DUANJU_NAME, sourceVideoModel?.collectionInfo?.playName)
        }

        params.putIfAbsent(TRACK_PARAM_CONTENT, content)
        mViewTrack.doTrackEvent(TRACK_EVENT_CLICK_WINDOW, params)
        LOG.D(TAG, "上报点击埋点: $content")
    }

    private fun trackPopWindow(videoModel: ExternalVideoModel?) {
        val params = JSONObject()
        params.putIfAbsent("window_name", TRACK_PARAM_WINDOW_NAME)
        params.putIfAbsent("page_type", getPageType())
        params.putIfAbsent("page", getPageName())
        params.putIfAbsent(TRACK_PARAM_DUANJU_ID, videoModel?.collectionInfo?.playId)
        params.putIfAbsent(TRACK_PARAM_DUANJU_NAME, videoModel?.collectionInfo?.playName)

        val mainPlayId = sourceVideoModel?.collectionInfo?.playId
        if (!mainPlayId.isNullOrEmpty()) {
            params.putIfAbsent(TRACK_PARAM_MAIN_DUANJU_ID, mainPlayId)
            params.putIfAbsent(TRACK_PARAM_MAIN_DUANJU_NAME, sourceVideoModel?.collectionInfo?.playName)
        }

        mViewTrack.doTrackEvent(TRACK_EVENT_POP_WINDOW, params)
        LOG.D(TAG, "上报曝光埋点 event $TRACK_EVENT_POP_WINDOW params :$params ")
    }

    companion object {
        private const val TRACK_EVENT_POP_WINDOW = "pop_window"
        private const val TRACK_EVENT_CLICK_WINDOW = "click_window"

        private const val TRACK_PARAM_WINDOW_NAME = "算法推剧弹窗"
        private const val TRACK_PARAM_DUANJU_ID = "duanju_id"
        private const val TRACK_PARAM_DUANJU_NAME = "duanju_name"
        private const val TRACK_PARAM_MAIN_DUANJU_ID = "main_duanju_id"
        private const val TRACK_PARAM_MAIN_DUANJU_NAME = "main_duanju_name"
        private const val TRACK_PARAM_CONTENT = "content"

        private const val TAG = "ShortVideoRetainDialogFragment"
    }

    /**
     * These overrides supply the page and page_type values for both tracking events.
     */
    override fun getPageName() = "播放页"
    override fun getPageType() = "play"
}

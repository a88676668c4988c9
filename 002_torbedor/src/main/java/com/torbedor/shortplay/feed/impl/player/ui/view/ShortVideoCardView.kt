/*
 * Wraps a player video view in a card layout and turns the player's playback callbacks into one
 * shared flow of state, progress, error and click events. At construction it inflates the layout,
 * binds its own playback controller to the video view with a listener, and starts a main-thread
 * collector. That collector passes every event to VideoEventCollector, which switches between the
 * cover, player and error views. Outside code can collect the same flow through videoEvents. The
 * coroutine scope is cancelled on detach, and on the next attach it is rebuilt and the collector
 * restarted.
 */
package com.torbedor.shortplay.feed.impl.player.ui.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.StateError
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.shortplay.feed.impl.R
import com.torbedor.utils.LOG

import kotlin.jvm.JvmOverloads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 类: ShortVideoCardView
 *
 * 功能描述:短视频卡片播放器组件
 *
 */
class ShortVideoCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * getPlaybackController returns this instance, while the playback commands below go through
     * whatever controller videoView reports.
     */
    private val mPlaybackController = PlaybackController()
    /**
     * Kept as one instance so the same object that setupVideoView adds can be removed again on
     * event 20002.
     */
    private val playbackListener = Dispatcher.EventListener { processPlayerEvent(it) }

    /**
     * There is no replay, so events emitted while nothing collects are lost. The extra buffer of 8
     * lets tryEmit succeed without suspending until 8 events wait on a slow collector; after that
     * tryEmit drops the event and returns false.
     */
    private val _videoEvents = MutableSharedFlow<VideoEvent>(extraBufferCapacity = 8)

    /**
     * This is a var because onAttachedToWindow replaces it after onDetachedFromWindow cancels it.
     * Main.immediate runs launched emits at once when called on the main thread.
     */
    private var scope = CoroutineScope(Dispatchers.Main.immediate)
    val videoEvents: SharedFlow<VideoEvent> = _videoEvents.asSharedFlow()
    private var loadingTimeoutJob: Job? = null

    // 控制：当 PlaybackController 停止播放时是否自动展示封面
    internal var showCoverWhenStop: Boolean = true
    lateinit var cardContainer: CardView
    lateinit var videoView: VideoView
    lateinit var cover: ImageView
    lateinit var dimOverlay: View
    lateinit var playIndicator: ImageView
    lateinit var progressLoading: ProgressBar
    lateinit var layoutError: LinearLayout
    lateinit var tvErrorMessage: TextView
    lateinit var tvRetry: TextView
    lateinit var tagTextView: TextView
    lateinit var titleTextView: TextView
    lateinit var goWatchTextView: TextView

    /**
     * Only the click callback acts: a tap on the video area becomes a CLICK event.
     */
    private val videoViewListener = object : VideoView.VideoViewListener {
        override fun onVideoViewClick(videoView: VideoView?) {
            //单击视频区
            emitClickEvent(VideoClickEvent.VideoClick)
        }

        override fun onVideoViewBindController(controller: PlaybackController?) {
            //绑定播放器
        }

        override fun onVideoViewUnbindController(controller: PlaybackController?) {
            //解绑播放器
        }

        override fun onVideoViewDisplayModeChanged(oldMode: Int, newMode: Int) {
            //播放器播放模式改变
        }

        override fun onVideoViewBindDataSource(dataSource: MediaSource?) {
            //绑定数据源
        }

        override fun onVideoViewPlaySceneChanged(oldScene: Int, newScene: Int) {
            //视频播放场景改变
        }

        override fun onVideoViewDisplayViewCreated(targetView: View?) {}

        override fun onVideoViewDisplayViewChanged(
            oldTargetView: View?,
            newTargetView: View?
        ) {
        }

        override fun onSurfaceAvailable(surface: Surface?, width: Int, height: Int) {}

        override fun onSurfaceUpdated(surface: Surface?) {}

        override fun onSurfaceSizeChanged(surface: Surface?, width: Int, height: Int) {}

        override fun onSurfaceDestroy(surface: Surface?) {}

        override fun onWindowFocusChanged(hasWindowFocus: Boolean) {}

        override fun onConfigurationChanged(configuration: Configuration?) {
            //屏幕配置改变
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so the fields and
     * listeners used here must stay declared above this block. initView must also run first,
     * because the other two calls use its views.
     */
    init {
        initView()
        setupVideoView()
        initUIObservers()
    }

    /**
     * If scope is cancelled, as it is between detach and the next attach, this coroutine does not
     * run and the error event is lost.
     */
    private fun emitErrorEvent(code: Int, msg: String) {
        scope.launch {
            _videoEvents.emit(
                VideoEvent(
                    VideoEventType.ERROR,
                    code,
                    msg
                )
            )
        }
    }

    /**
     * The code is always 0 and the message fixed; VideoEventCollector reads only type and
     * playbackState.
     */
    private fun emitPlaybackState(state: VideoPlaybackState) {
        scope.launch {
            _videoEvents.emit(
                VideoEvent(
                    VideoEventType.STATE_CHANGE,
                    0,
                    "状态变化",
                    playbackState = state
                )
            )
        }
    }

    private fun emitProgressEvent(currentPosition: Long, duration: Long) {
        scope.launch {
            _videoEvents.emit(
                VideoEvent(
                    VideoEventType.PROGRESS,
                    0,
                    "进度更新",
                    progressEvent = VideoProgressEvent(
                        currentPosition,
                        duration
                    )
                )
            )
        }
    }

    /**
     * This uses non-suspending tryEmit, so it needs no scope and works while detached. The click
     * is still dropped when 8 events are already buffered.
     */
    fun emitClickEvent(clickEvent: VideoClickEvent) {
        val event = VideoEvent(
            VideoEventType.CLICK,
            0,
            "点击事件",
            clickEvent = clickEvent
        )
        _videoEvents.tryEmit(event)
    }

    /**
     * Each call adds another collector, so it is only called once per live scope: from init, and
     * from onAttachedToWindow after a cancel.
     */
    private fun initUIObservers() {
        scope.launch {
            _videoEvents.collect(VideoEventCollector(this@ShortVideoCardView))
        }
    }
    private fun initView() {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_short_video_card, this, true)

        cardContainer = view.findViewById(R.id.card_container)
        videoView = view.findViewById(R.id.video_view)
        cover= view.findViewById(R.id.iv_cover)
        dimOverlay= view.findViewById(R.id.view_dim_overlay)
        playIndicator= view.findViewById(R.id.iv_play_indicator)
        progressLoading= view.findViewById(R.id.progress_loading)
        layoutError= view.findViewById(R.id.layout_error)
        tvErrorMessage= view.findViewById(R.id.id_def_tip)
        tvRetry= view.findViewById(R.id.id_def_retry)
        tagTextView= view.findViewById(R.id.tv_tag)
        titleTextView= view.findViewById(R.id.tv_title)
        goWatchTextView= view.findViewById(R.id.tv_go_watch)

    }

    /**
     * Codes without a branch are only logged. Each branch only emits; the view switching happens
     * in VideoEventCollector.
     */
    private fun processPlayerEvent(event: Event) {
        LOG.D(TAG, "processPlayerEvent: $event, code=${event.code}")
        when (event.code) {
            2004 -> {
                //开始播放
                emitPlaybackState(VideoPlaybackState.STARTED)
            }
            2005 -> {
                //暂停播放
                emitPlaybackState(VideoPlaybackState.PAUSED)
            }
            2001 -> {
                //停止播放
                emitPlaybackState(VideoPlaybackState.STOPPED)
            }
            2009 -> {
                // The ERROR state goes out before the details, so the collector shows the error
                // layout while outside collectors also get the code and message.
                emitPlaybackState(VideoPlaybackState.ERROR)
                //出错
                val event = (event as? StateError)
                // If the event is not a StateError or has no exception, it is reported as code -1
                // with an empty message.
                val errorCode = event?.e?.code ?: -1
                val errorMsg = event?.e?.message ?: ""
                emitErrorEvent(errorCode, errorMsg)
            }
            2008 -> {
                //播放完成
                emitPlaybackState(VideoPlaybackState.COMPLETED)
            }
            20002 -> {
                //移除监听并通知停止
                videoView.controller()?.removePlaybackListener(playbackListener)
                // This is emitted here because, with the listener just removed, no later event
                // from that controller reaches this view. setupVideoView, run only at
                // construction, is the only place here that adds the listener.
                emitPlaybackState(VideoPlaybackState.STOPPED)
            }
            3012 -> {
                //播放进度
                emitProgressEvent(getCurrentPosition(), getDuration())
            }
        }
    }

    /**
     * The setup registers the click listener on videoView, binds mPlaybackController and adds
     * playbackListener, so player events reach processPlayerEvent.
     */
    private fun setupVideoView() {
        videoView.apply {
            //显示模式、播放场景与显示视图类型
            setDisplayMode(1)
            setPlayScene(4)
            selectDisplayView(0)
            addVideoViewListener(videoViewListener)
        }
        mPlaybackController.bind(videoView)
        mPlaybackController.addPlaybackListener(playbackListener)
    }

    /**
     * canPlay turns true only once a source is bound here and a controller is present.
     */
    fun bindDataSource(mediaSource: MediaSource) {
        videoView.bindDataSource(mediaSource)
    }

    /**
     * pause, stop and play do nothing when videoView has no controller.
     */
    fun pause(){
        videoView.controller()?.pausePlayback()
    }

    fun stop(){
        videoView.controller()?.stopPlayback()
    }

    fun play() {
        videoView.controller()?.startPlayback()
    }

    fun getPlayer(): Player? {
        return videoView.player()
    }

    fun getDataSource(): MediaSource? {
        return videoView.dataSource
    }

    /**
     * Both getters return 0 without a controller or player, so a progress event then reports 0 of
     * 0.
     */
    fun getDuration(): Long {
        return videoView.controller()?.player()?.duration ?: 0L
    }
    fun getCurrentPosition(): Long {
        return videoView.controller()?.player()?.currentPosition ?: 0L
    }

    fun isCompleted(): Boolean {
        return videoView.controller()?.player()?.isCompleted == true
    }

    fun isPlaying(): Boolean {
        return videoView.controller()?.player()?.isPlaying == true
    }
    fun isPaused(): Boolean {
        return videoView.controller()?.player()?.isPaused == true
    }

    /**
     * This checks only that a source and a controller exist, not that a player has been created.
     */
    fun canPlay(): Boolean {
        return videoView.dataSource != null && videoView.controller() != null
    }

    fun getPlaybackController(): PlaybackController {
        return mPlaybackController
    }

    /**
     * A seek that arrives while the player is not in a playback state is dropped, not queued.
     */
    fun seekTo(position: Long) {
        val player = getPlayer()
        if (player != null && player.isInPlaybackState) {
            player.seekTo(position)
        }
    }

    /**
     * With no player the flag is not stored anywhere. A looping player also keeps
     * VideoEventCollector from showing the cover.
     */
    fun setLooping(looping: Boolean) {
        getPlayer()?.let {
            it.isLooping = looping
        }
    }

    /**
     * The cover is shown with videoView still visible, and playback is paused.
     */
    fun showCover() {
        cover.visibility = VISIBLE
        videoView.visibility = VISIBLE
        playIndicator.visibility = GONE
        progressLoading.visibility = GONE
        layoutError.visibility = GONE
        pause()
    }

    fun showPlayer() {
        cover.visibility = GONE
        videoView.visibility = VISIBLE
        playIndicator.visibility = GONE
        progressLoading.visibility = GONE
        layoutError.visibility = GONE
        //清除超时
        loadingTimeoutJob?.cancel()
        loadingTimeoutJob = null
    }

    /**
     * Only the progress bar is turned on; it stays until showPlayer, showCover or showError hides
     * it.
     */
    fun showLoading() {
        progressLoading.visibility = VISIBLE
    }

    /**
     * The video is hidden along with the cover, so only the error layout remains.
     */
    fun showError() {
        cover.visibility = GONE
        videoView.visibility = GONE
        playIndicator.visibility = GONE
        progressLoading.visibility = GONE
        layoutError.visibility = VISIBLE
        pause()
        //清除超时
        loadingTimeoutJob?.cancel()
        loadingTimeoutJob = null
    }

    /**
     * On first attach the scope from construction is still active, so nothing is rebuilt.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (scope.coroutineContext[Job]?.isCancelled == true) {
            scope = CoroutineScope(Dispatchers.Main.immediate)
            initUIObservers()
        }
    }

    /**
     * An empty URL clears the image, and a load still running for a recycled card, instead of
     * asking Glide to load it.
     */
    fun setCoverImage(url: String) {
        if (url.isEmpty()) {
            Glide.with(context).clear(cover)
            cover.setImageDrawable(null)
        } else {
            Glide.with(context).load(url).into(cover)
        }
    }

    /**
     * Zero or negative alpha hides the overlay instead of drawing it transparent: 0.4 shows it at
     * alpha 0.4, and 0 or -0.1 hides it.
     */
    fun setDimOverlayAlpha(alpha: Float) {
        if (alpha <= 0f) {
            dimOverlay.visibility = GONE
        } else {
            dimOverlay.visibility = VISIBLE
            dimOverlay.alpha = alpha
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops the UI collector and any waiting emit. The flow itself remains, so outside
        // collectors on their own scopes stay subscribed.
        scope.cancel()
    }
    companion object {
        private const val LOADING_TIMEOUT_MS = 10_000L
        private const val TAG = "ShortVideoCardView"
    }
}

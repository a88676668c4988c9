/*
 * Feeds a RecyclerView pager with short-video cards so that paging wraps around. When there are
 * two or more videos, the adapter list gets a copy of the last video at the front and a copy of
 * the first at the end, and helper methods convert between these adapter positions and indexes
 * into the real list. updateVideoModels replaces both lists and sends range notifications, and
 * binding fills a ShortVideoCardView with text, a cover and a media source. Playback is started or
 * paused from outside through playVideoAt, pauseVideoAt and resumeCurrentVideo, with the
 * RecyclerView passed in. When the target holder is not laid out yet, its position is kept in
 * pendingPlayPosition and playback starts once a holder is bound there. Each attached holder
 * collects its card's event flow and forwards clicks, state changes, progress and errors to the
 * optional listener using real positions.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.data.model.toMediaSource
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.ui.view.ShortVideoCardView
import com.torbedor.shortplay.feed.impl.player.ui.view.VideoClickEvent
import com.torbedor.shortplay.feed.impl.player.ui.view.VideoEvent
import com.torbedor.shortplay.feed.impl.player.ui.view.VideoEventType
import com.torbedor.utils.LOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The listener is optional; with null, card events are still collected and logged, and retry
 * clicks still reload the media source.
 */
class ShortVideoCardPagerAdapter(
    private val eventListener: VideoCardEventListener? = null,
) : RecyclerView.Adapter<ShortVideoCardPagerAdapter.VideoCardViewHolder>() {

    companion object {
        private const val TAG = "VideoCardPagerAdapter"
        /**
         * Number of wrap-around copies placed at each end of the adapter list; every position
         * conversion below adds or subtracts it.
         */
        const val REDUNDANT_COUNT = 1 // 冗余数量
    }

    // 视频数据
    private var videoModelsWithRedundant = listOf<ExternalVideoModel>()
    /**
     * Index into realVideoModels, not an adapter position; it stays -1 until
     * setCurrentRealPosition is called, and resumeCurrentVideo does nothing while it is negative.
     */
    private var currentRealPosition = -1
    /**
     * The list exactly as given, without copies; every real position reported to the listener
     * indexes into it.
     */
    private var realVideoModels = listOf<ExternalVideoModel>()

    // 存储待播放的位置（ViewHolder 未绑定时）
    private var pendingPlayPosition = -1

    private fun createVideoModelsWithRedundant(originalModels: List<ExternalVideoModel>): List<ExternalVideoModel> {
        if (originalModels.isEmpty()) return emptyList()
        // 如果只有一个item ,不需要前后补一个,直接返回
        if (originalModels.size == 1) return originalModels

        // Example: [A,B,C] becomes [C,A,B,C,A], so the page before the first real card shows C and
        // the page after the last real card shows A.
        return buildList {
            addAll(originalModels.takeLast(REDUNDANT_COUNT))
            addAll(originalModels)
            addAll(originalModels.take(REDUNDANT_COUNT))
        }
    }

    fun getVideoModelAtRealPosition(position: Int): ExternalVideoModel? {
        return realVideoModels.getOrNull(position)
    }

    /**
     * Example with [A,B,C] (five adapter items): position 0 maps to 3-1+0=2 (C), position 4 is >=
     * 3+1 and maps to 4-1-3=0 (A), and position 2 maps to 1 (B). Empty data gives NO_POSITION, and
     * a single video always maps to 0 because it has no copies.
     */
    fun mapToRealPosition(viewPagerPosition: Int): Int {
        if (realVideoModels.isEmpty()) return RecyclerView.NO_POSITION
        // 如果只有一个item
        if (realVideoModels.size <= 1) return 0
        return when {
            viewPagerPosition < REDUNDANT_COUNT -> realVideoModels.size - REDUNDANT_COUNT + viewPagerPosition
            viewPagerPosition >= realVideoModels.size + REDUNDANT_COUNT -> viewPagerPosition - REDUNDANT_COUNT - realVideoModels.size
            else -> viewPagerPosition - REDUNDANT_COUNT
        }
    }


    /**
     * True only for adapter positions that hold original items: 1..3 for three videos and 0..0 for
     * one. With no videos the range 0..-1 is empty, so every position is outside.
     */
    fun isInRealArea(position: Int): Boolean {
        return position in getAdapterPositionForRealStart()..getAdapterPositionForRealEnd()
    }

    fun getAdapterPositionForRealStart(): Int {
        return if (realVideoModels.size <=1) 0 else REDUNDANT_COUNT
    }

    fun getAdapterPositionForRealEnd(): Int {
        return if (realVideoModels.size <=1) realVideoModels.size-1 else realVideoModels.size + REDUNDANT_COUNT-1
    }

    fun getRealVideoCount(): Int {
        return realVideoModels.size
    }

    fun getCurrentRealPosition(): Int {
        return currentRealPosition
    }

    /**
     * 设置当前真实位置
     */
    fun setCurrentRealPosition(position: Int) {
        // Takes an adapter position and stores its converted index, so passing the position of a
        // copy stores the index of the item it duplicates.
        currentRealPosition = mapToRealPosition(position)
    }

    /**
     * 更新视频数据
     */
    fun updateVideoModels(newVideoModels: List<ExternalVideoModel>) {
        // The old size is read before the lists are replaced, because the notifications must
        // describe the change from the old count to the new one.
        val oldSize = videoModelsWithRedundant.size
        realVideoModels = newVideoModels
        videoModelsWithRedundant = createVideoModelsWithRedundant(newVideoModels)
        val newSize = videoModelsWithRedundant.size
        // Overlapping positions are reported as changed and only the size difference as inserted
        // or removed. Example: going from 5 to 7 adapter items reports 0..4 changed and 2 items
        // inserted at 5; going from 5 to 1 reports position 0 changed and 4 items removed from
        // position 1.
        when {
            // 新增数据
            oldSize == 0 -> notifyItemRangeInserted(0, newSize)
            newSize == 0 -> notifyItemRangeRemoved(0, oldSize) // 清空数据
            // 局部更新
            oldSize == newSize -> notifyItemRangeChanged(0, newSize)
            else -> {
                if (newSize > oldSize) {
                    notifyItemRangeChanged(0, oldSize)
                    notifyItemRangeInserted(oldSize, newSize - oldSize)
                } else {
                    notifyItemRangeChanged(0, newSize)
                    notifyItemRangeRemoved(newSize, oldSize - newSize)
                }
            }
        }
        LOG.D(TAG, "updateVideoModels: 视频数据已更新：原始数据${realVideoModels.size}个，含冗余数据${videoModelsWithRedundant.size}个")
    }

    /**
     * RecyclerView 创建 ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoCardViewHolder {
        // Each card fills the whole page, and viewType is ignored, so all items share one holder
        // type.
        val cardView = ShortVideoCardView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return VideoCardViewHolder(cardView = cardView)
    }

    /**
     * 绑定 ViewHolder 数据
     */
    override fun onBindViewHolder(holder: VideoCardViewHolder, position: Int) {
        LOG.D(TAG, "onBindViewHolder: 绑定 ViewHolder：Adapter 位置=$position，总数=${videoModelsWithRedundant.size}")

        // A position past the end only logs a warning, and the holder keeps whatever it showed
        // before.
        if (position < videoModelsWithRedundant.size) {
            val videoModel = videoModelsWithRedundant[position]
            LOG.D(TAG, "onBindViewHolder: 绑定视频：Adapter 位置=$position，视频=${videoModel.desc}")
            holder.bind(position, videoModel)
        } else {
            LOG.W(TAG, "onBindViewHolder: 绑定失败：Adapter 位置=$position 超出范围")
        }
    }

    /**
     * 获取数据项数量
     */
    override fun getItemCount(): Int = videoModelsWithRedundant.size

    /**
     * 视图附加到窗口
     */
    override fun onViewAttachedToWindow(holder: VideoCardViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Event collection starts here and is cancelled in onDetach, so card events are forwarded
        // only while the card is attached.
        holder.onAttach()
    }

    /**
     * 视图从窗口分离
     */
    override fun onViewDetachedFromWindow(holder: VideoCardViewHolder) {
        super.onViewDetachedFromWindow(holder)

        // Detaching only pauses the video; playback is stopped when the holder is recycled.
        holder.pausePlayback()
        holder.onDetach()
    }

    override fun onViewRecycled(holder: VideoCardViewHolder) {
        super.onViewRecycled(holder)
        LOG.D(TAG, "onViewRecycled: 回收 ViewHolder")

        // Calling onDetach again here only resets the flag and cancels a scope that may already be
        // null.
        holder.onDetach()
        holder.unbind()
    }


    /**
     * 暂停指定位置的视频
     * @param adapterPosition Adapter 位置（包含冗余数据）
     */
    fun pauseVideoAt(adapterPosition: Int, recyclerView: RecyclerView) {

        LOG.D(TAG, "尝试停止视频：位置=$adapterPosition")

        // 如果该位置有待播放记录，清除它
        if (pendingPlayPosition == adapterPosition) {
            // Dropping the pending entry keeps a later bind at this position from starting a video
            // that was meant to be paused.
            LOG.D(TAG, "清除待播放位置 pendingPlayPosition：$adapterPosition")
            pendingPlayPosition = -1
        }

        // The lookup gives null when no holder is laid out for the position, for example when it
        // is off screen, and then the pause is skipped with a warning.
        val holder = recyclerView.findViewHolderForAdapterPosition(adapterPosition) as? VideoCardViewHolder

        if (holder != null) {
            LOG.D(TAG, "找到ViewHolder，停止播放：位置=$adapterPosition")
            holder.pausePlayback()
        } else {
            LOG.W(TAG, "未找到ViewHolder（停止）：位置=$adapterPosition")
        }
    }

    /**
     * Walks every adapter position, copies included; only holders that are laid out get paused,
     * the others log a warning, and any matching pending play is cleared.
     */
    fun pauseAllVideos(recyclerView: RecyclerView) {
        for (i in 0 until itemCount) {
            pauseVideoAt(i, recyclerView)
        }
    }


    /**
     * 播放指定位置的视频
     * @param adapterPosition Adapter 位置（包含冗余数据）
     */
    fun playVideoAt(adapterPosition: Int, recyclerView: RecyclerView) {

        // The lookup is posted, so it runs on a later main-thread pass after a requested layout
        // has had a chance to create the holder; this method returns before playback starts.
        recyclerView.post {

            LOG.D(TAG, "尝试播放视频：Adapter 位置=$adapterPosition")

            val holder = recyclerView.findViewHolderForAdapterPosition(adapterPosition) as? VideoCardViewHolder

            // Only one pending position is kept: a newer miss overwrites an older one, and a
            // successful play clears it.
            if (holder != null) {
                LOG.D(TAG, "找到ViewHolder，开始播放：位置=$adapterPosition")
                holder.startPlayback()

                // 清除待播放位置
                pendingPlayPosition = -1
                LOG.D(TAG, "清除pendingPlayPosition")
            } else {
                // ViewHolder 未找到，记录待播放位置，等待 ViewHolder 绑定后自动播放
                pendingPlayPosition = adapterPosition
                LOG.W(TAG, "未找到ViewHolder：位置=$adapterPosition，将在 ViewHolder 绑定后自动播放")
            }
        }

    }

    /**
     * 恢复播放当前真实位置的视频
     */
    fun resumeCurrentVideo(recyclerView: RecyclerView) {
        if (currentRealPosition >= 0) {
            // Converts the real index back to an adapter position by adding the leading copy
            // count; for example, real index 0 of three videos resumes adapter position 1, not its
            // copy at 4.
            val adapterPosition = if (realVideoModels.size <=1) currentRealPosition  else currentRealPosition + REDUNDANT_COUNT
            playVideoAt(adapterPosition, recyclerView)
        } else {
            LOG.W(TAG, "没有当前播放的视频")
        }
    }

    /**
     * ViewHolder 视频卡片
     */
    inner class VideoCardViewHolder(
        val cardView: ShortVideoCardView,
    ) : RecyclerView.ViewHolder(cardView) {

        /**
         * Created in onAttach and cancelled in onDetach, so it is null while the card is detached.
         */
        private var holderScope: CoroutineScope? = null
        /**
         * The model bound most recently; it is passed to every listener callback and reused by
         * retryPlayback.
         */
        private var currentVideoModel: ExternalVideoModel? = null
        var isViewAttached = false

        init {
            // Click listeners are set once per holder, not on each bind; they only emit events on
            // the card, and those events reach handleVideoEvent through the flow collected in
            // onAttach.
            setupClickListeners()
        }

        /**
         * 检查并执行自动播放
         * @param adapterPosition 当前 ViewHolder 的 Adapter 位置
         */
        private fun checkAndStartPlaybackIfNeeded(adapterPosition: Int) {

            LOG.D(TAG, "检查是否需要自动播放：当前 Adapter 位置=$adapterPosition，待播放 Adapter 位置=$pendingPlayPosition")

            // 检查是否有待播放的位置
            if (pendingPlayPosition == adapterPosition) {
                // 延迟播放
                cardView.post {
                    // Checked again inside the post because the card may be detached, or the
                    // pending position changed or cleared, before the posted block runs.
                    if (isViewAttached && pendingPlayPosition == adapterPosition) {
                        LOG.D(TAG, "执行自动播放：Adapter 位置=$adapterPosition")
                        startPlayback()
                        pendingPlayPosition = -1
                    } else {
                        LOG.D(TAG, "自动播放条件不满足：isViewAttached=$isViewAttached, pendingPlayPosition=$pendingPlayPosition")
                    }
                }
            } else {
                LOG.D(TAG, "位置不匹配，无需自动播放")
            }
        }

        /**
         * 设置 MediaSource
         */
        private fun setupMediaSource(videoModel: ExternalVideoModel) {
            // The cast requires every bound model to be a VideoModel; since bind calls this each
            // time, a recycled card gets a new source for its new item.
            cardView.bindDataSource((videoModel as VideoModel).toMediaSource(false))
            LOG.D(TAG, "MediaSource 绑定成功：${videoModel.vid}")
        }

        /**
         * 设置视频信息
         */
        private fun setupVideoInfo(videoModel: ExternalVideoModel) {

            // The fallback title is used when collectionInfo or its playName is missing, and an
            // empty cover string is passed when there is no cover.
            cardView.titleTextView.text = videoModel.collectionInfo?.playName ?: "精彩视频"
            cardView.setCoverImage(videoModel.collectionInfo?.cover ?: "")

            // Hidden and cleared first because a recycled holder may still show the previous
            // item's tags.
            cardView.tagTextView.visibility = View.GONE
            cardView.tagTextView.text = ""
            videoModel.collectionInfo?.let {

                // Keeps at most the first two non-empty tag values. For example, ["A","","B","C"]
                // becomes "A · B". The tag view stays hidden when collectionInfo is absent.
                val tags = videoModel.contentTag?.filter { !it.tag_value.isNullOrEmpty() }
                    ?.take(2)
                    ?.joinToString(" · ") { it.tag_value ?: "" }
                    ?: ""
                if (tags.isEmpty()) {
                    cardView.tagTextView.visibility = View.GONE
                    cardView.tagTextView.text = tags
                } else {
                    cardView.tagTextView.visibility = View.VISIBLE
                    cardView.tagTextView.text = tags
                }
            }

            // 显示封面
            cardView.showCover()
        }

        /**
         * 设置点击监听器
         */
        private fun setupClickListeners() {
            cardView.cover.setOnClickListener {
                cardView.emitClickEvent(VideoClickEvent.CoverClick)
            }

            cardView.playIndicator.setOnClickListener {
                cardView.emitClickEvent(VideoClickEvent.PlayIndicatorClick)
            }

            cardView.tvRetry.setOnClickListener {
                // The card switches to loading at once, but the actual reload happens in
                // handleVideoEvent, which receives the event only while the holder is attached and
                // has a position.
                cardView.emitClickEvent(VideoClickEvent.RetryClick)
                cardView.showLoading()
            }

            cardView.goWatchTextView.setOnClickListener {
                cardView.emitClickEvent(VideoClickEvent.GoWatchClick)
            }

            cardView.titleTextView.setOnClickListener {
                cardView.emitClickEvent(VideoClickEvent.TitleClick)
            }

        }

        /**
         * 处理视频事件
         * @param viewPagerPosition ViewPager2 的位置（包含冗余数据）
         */
        fun handleVideoEvent(viewPagerPosition: Int, event: VideoEvent) {
            // The position comes from bindingAdapterPosition, so copy cards report the item they
            // duplicate; with three videos, a click at adapter position 4 is reported as real
            // position 0.
            val realPosition = mapToRealPosition(viewPagerPosition)
            when (event.type) {
                VideoEventType.CLICK -> {
                    // Events whose payload is missing are dropped; ERROR events are forwarded
                    // without such a check.
                    val clickEvent = event.clickEvent ?: return
                    LOG.D(TAG, "视频点击事件：ViewPager位置=$viewPagerPosition, 原始位置=$realPosition, 事件=$clickEvent")

                    // The listener is told about the click before the retry starts.
                    eventListener?.onVideoCardClick(realPosition, clickEvent, currentVideoModel)

                    // 处理重试
                    if (clickEvent is VideoClickEvent.RetryClick) {
                        retryPlayback()
                    }
                }

                VideoEventType.STATE_CHANGE -> {
                    val playbackState = event.playbackState ?: return
                    LOG.D(TAG, "播放状态变化：ViewPager位置=$viewPagerPosition, 原始位置=$realPosition, 状态=$playbackState")
                    eventListener?.onVideoStateChange(realPosition, playbackState, currentVideoModel)
                }

                VideoEventType.PROGRESS -> {
                    val progressEvent = event.progressEvent ?: return
                    eventListener?.onVideoProgress(realPosition, progressEvent, currentVideoModel)
                    LOG.D(TAG, "播放进度：原始位置=$realPosition, 进度=$progressEvent")
                }

                VideoEventType.ERROR -> {
                    LOG.E(TAG, "播放错误：ViewPager位置=$viewPagerPosition, 原始位置=$realPosition, 代码=${event.code}, 消息=${event.message}")
                    eventListener?.onVideoError(realPosition, event.code, event.message, currentVideoModel)
                }
            }
        }

        /**
         * 重试播放
         */
        private fun retryPlayback() {
            // Does nothing if no model has been bound yet; otherwise it shows loading and binds a
            // new media source for the same model.
            currentVideoModel?.let { videoModel ->
                // 显示加载状态
                cardView.showLoading()

                // 重新设置 MediaSource
                setupMediaSource(videoModel)
            }
        }

        // region 公开方法
        /**
         * 绑定视频数据
         * @param adapterPosition Adapter 位置（包含冗余数据）
         */
        fun bind(adapterPosition: Int, videoModel: ExternalVideoModel) {
            LOG.D(TAG, "=== ViewHolder.bind 开始. Adapter 位置: $adapterPosition, 视频标题: ${videoModel.desc} ===")

            currentVideoModel = videoModel
            setupVideoInfo(videoModel)
            setupMediaSource(videoModel)
            // Runs last, so playback starts only after the new source has been bound.
            checkAndStartPlaybackIfNeeded(adapterPosition)

            LOG.D(TAG, "=== ViewHolder.bind 结束 ===")
        }

        /**
         * 视图附加
         */
        fun onAttach() {
            isViewAttached = true
            // Cancelling any earlier scope first keeps two collectors from forwarding each event
            // twice if attach is called again without a detach in between.
            holderScope?.cancel()
            // Main.immediate runs the collector on the main thread without re-dispatching when
            // already there, so listener callbacks happen on the UI thread.
            holderScope = CoroutineScope(Dispatchers.Main.immediate)

            holderScope?.launch {
                cardView.videoEvents.collect { event ->
                    val adapterPosition = bindingAdapterPosition
                    // The position is read for each event rather than captured at attach, so a
                    // moved or rebound holder reports its current position; events that arrive
                    // while it has no position are dropped.
                    if (adapterPosition != RecyclerView.NO_POSITION && isViewAttached) {
                        handleVideoEvent(adapterPosition, event)
                    }
                }
            }
        }

        /**
         * 视图分离
         */
        fun onDetach() {
            // Clearing the flag makes an auto-play already posted by checkAndStartPlaybackIfNeeded
            // skip.
            isViewAttached = false
            holderScope?.cancel()
            holderScope = null
        }

        /**
         * 停止播放
         */
        fun stopPlayback() {
            cardView.stop()
        }

        /**
         * 暂停播放
         */
        fun pausePlayback() {
            cardView.pause()
        }

        /**
         * 开始播放
         */
        fun startPlayback() {
            LOG.D(TAG, "=== ViewHolder.startPlayback 开始. Adapter 位置: $bindingAdapterPosition ===")

            // When canPlay is false the request is only logged and nothing is queued for later.
            if (cardView.canPlay()) {
                LOG.D(TAG, "canPlay=true，发送播放命令")
                cardView.play()
                // Each start seeks to 0 after play, so resumeCurrentVideo also restarts the video
                // from the beginning.
                cardView.seekTo(0)
            } else {
                LOG.D(TAG, "canPlay=false，无法播放")
            }
            LOG.D(TAG, "=== ViewHolder.startPlayback 结束 ===")
        }

        /**
         * 跳转到指定进度
         */
        fun seekToProgress(progress: Long) {
            cardView.seekTo(progress)
        }

        /**
         * 解绑
         */
        fun unbind() {
            // Only stops playback; currentVideoModel stays set until the next bind replaces it.
            stopPlayback()
        }
    }
    //endregion
}

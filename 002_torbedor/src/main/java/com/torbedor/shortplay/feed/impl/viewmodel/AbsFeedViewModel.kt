package com.torbedor.shortplay.feed.impl.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.vod.scene.api.VodDataSource
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.eva.share.api.IShareProvider
import com.torbedor.utils.ActivityStack
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesEvent
import com.torbedor.shortplay.feed.impl.player.data.RequestEvent
import com.torbedor.shortplay.feed.impl.player.ui.fragment.BaseFeedFragment
import com.torbedor.shortplay.feed.impl.player.ui.fragment.RedPackTimerState
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.PlayRecordRepository
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A player list's view model: the items the page shows ([dataSource]), loaded page by page from
 * [feedRepository] with a cursor, the request events of those loads, and the events for the page.
 */
abstract class AbsFeedViewModel : ViewModel(), VodDataSource {
    /** Key of the data preloaded for this list, if any. */
    var preloadKey: String = ""

    val _dataSource = MutableLiveData<List<VodItem>>()

    override val dataSource: LiveData<List<VodItem>>
        get() = _dataSource

    abstract val feedRepository: FeedRepository

    /** The list's request events; a page that collects them after its first request started still gets the last one. */
    val _loadMoreEventFlow = MutableSharedFlow<RequestEvent>(replay = 1, extraBufferCapacity = 16)

    val loadMoreEventFlow: SharedFlow<RequestEvent>
        get() = _loadMoreEventFlow

    val _episodesEventFlow = MutableSharedFlow<EpisodesEvent>(extraBufferCapacity = 16)

    /** The red pack's status for the page's video (BaseRedPackAndAdFragment's VIDEO_*_STATUS, 0: none) and the red pack. */
    val redPackStatusOrObj = MutableStateFlow(RedPackStatus(0, null))

    /** The page's red-pack timer. */
    val timerState = MutableStateFlow(RedPackTimerState.IDLE)

    class RedPackStatus(val currentStatus: Int, val redPack: Any?)

    /** The red pack of the page's status, if any. */
    fun getRedPack(): Any? = redPackStatusOrObj.value.redPack

    private var cursor = 0L
    private var loading: Job? = null

    fun emitEpisodesEvent(event: EpisodesEvent) {
        viewModelScope.launch { _episodesEventFlow.emit(event) }
    }

    fun launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(context, block = block)

    /** Runs [block] on IO, then [success] or [error] on the main thread. */
    fun <T> launch(block: suspend () -> T, success: (T) -> Unit = {}, error: (Throwable) -> Unit = {}): Job =
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { block() } }
            result.onSuccess(success).onFailure(error)
        }

    /** The request parameters of the first page ([isRefresh]) or of the next one; null when there is nothing to ask. */
    open fun getQueryParams(isRefresh: Boolean): Map<String, String>? = null

    open suspend fun getVideoItemsWithCursor(isRefresh: Boolean): Pair<List<VideoModel>, Long>? {
        val params = getQueryParams(isRefresh) ?: return null
        return feedRepository.getVideoItemsWithCursor(params)
    }

    open fun refresh() = load(true)

    open fun loadMore() = load(false)

    /** Whether a refreshed item of this list takes up the progress stored for it; a list that stores none says no. */
    open val isBindProgress: Boolean get() = false

    /** Whether a stored progress makes the refreshed item resume from it. */
    open val needContinuePlay: Boolean get() = false

    /** The stored (position ms, duration ms) of episode [rawId] of play [collectionId]; null where none is kept. */
    open fun getHistoryProgress(rawId: String?, collectionId: String?): Pair<Long, Long>? = null

    /** A next page exists (the last answer gave a cursor) and none is loading. */
    open fun canLoadMore(): Boolean = cursor > 0 && loading?.isActive != true

    private fun load(isRefresh: Boolean) {
        if (loading?.isActive == true) return
        loading = viewModelScope.launch {
            val start = SystemClock.uptimeMillis()
            _loadMoreEventFlow.emit(RequestEvent.Loading(if (isRefresh) "refresh" else "loadMore"))
            val result = withContext(Dispatchers.IO) { runCatching { getVideoItemsWithCursor(isRefresh) } }
            val time = SystemClock.uptimeMillis() - start
            result.onSuccess { page ->
                val videos = page?.first.orEmpty()
                cursor = page?.second ?: 0L
                val old = if (isRefresh) emptyList() else _dataSource.value.orEmpty()
                _dataSource.value = old + videos.filterIsInstance<VodItem>()
                _loadMoreEventFlow.emit(RequestEvent.Success(isRefresh, cursor <= 0, videos, time))
            }.onFailure { e ->
                _loadMoreEventFlow.emit(RequestEvent.Error(isRefresh, (e as? HttpException)?.code ?: -1, e.message.orEmpty(), e as? Exception, time))
            }
        }
    }

    /** Hands the list's request results to [fragment]: first pages to refreshResult, next ones to loadMoreResult, failures to loadDataError. */
    suspend fun observeViewModelState(vm: AbsFeedViewModel, fragment: BaseFeedFragment<*>) {
        vm.loadMoreEventFlow.collect { event ->
            when (event) {
                is RequestEvent.Success -> if (event.isRefresh) fragment.refreshResult(event.data) else fragment.loadMoreResult(event.data)
                is RequestEvent.Error -> fragment.loadDataError(event.code.toString(), event.msg)
                is RequestEvent.Loading -> Unit
            }
        }
    }

    /** Feed-wide events of a list for its page; a list with such events collects them here. */
    open suspend fun observeFeedEvents(vm: AbsFeedViewModel, fragment: BaseFeedFragment<*>) {}

    /** Data a list has ready before its first request (a preload) goes to its page here. */
    open suspend fun loadFeedData(vm: AbsFeedViewModel, fragment: BaseFeedFragment<*>) {}

    /** Records on the server that the user is at [item] of its play. */
    open suspend fun saveToHistory(item: VideoModel) {
        val info = item.collectionInfo ?: return
        val playId = info.playId ?: return
        val episode = item as? ExternalVideoModel
        PlayRecordRepository.reportPlayRecord(
            playId, info.id?.toIntOrNull() ?: 0, episode?.juJiName ?: info.playName.orEmpty(),
            info.order ?: item.order, info.currentCount ?: 0,
        )
    }

    /** Adds [duration] to the watch time kept for play [playId]. */
    open fun updatePlayDurationToHistory(duration: Long, playId: String) {
        playDurations[playId] = (playDurations[playId] ?: 0L) + duration
    }

    /** The share button of [video]'s page: shares its play from the top page through the share provider. */
    fun shareClick(video: ExternalVideoModel) {
        val context = ActivityStack.getInstance().topActivity ?: return
        IShareProvider.insOrNull()?.shareVideo(context, video)
    }

    /** Watch time per play id in this list's life. */
    val playDurations = HashMap<String, Long>()

    /** Asks the server again for [videoItem]'s episode (a fresh play URL) and shows the answer in its place. */
    open suspend fun updateVideoItemUrl(videoItem: VideoModel) {
        val info = videoItem.collectionInfo ?: return
        val fresh = feedRepository.getEpisodesVideoItem(info.playId ?: return, info.order ?: return) as? ExternalVideoModel ?: return
        replaceEpisodes(listOf(fresh))
    }

    /** Asks the server again for episodes [startOrder]..[endOrder] of play [playId] and shows them in place. */
    open suspend fun updateVideoItemsUrl(playId: String, startOrder: Int, endOrder: Int) {
        val query = hashMapOf("play_id" to playId, "start_id" to startOrder.toString(), "end_id" to endOrder.toString())
        val page = feedRepository.getEpisodesVideoItems(query, null) ?: return
        replaceEpisodes(page.videos.orEmpty().filterIsInstance<ExternalVideoModel>())
    }

    private suspend fun replaceEpisodes(fresh: List<ExternalVideoModel>) = withContext(Dispatchers.Main) {
        val list = _dataSource.value ?: return@withContext
        list.forEach { item ->
            if (item !is ExternalVideoModel) return@forEach
            fresh.firstOrNull { it.episodesPlayId == item.episodesPlayId && it.episodesOrder == item.episodesOrder }?.let { item.update(it) }
        }
        _dataSource.value = list.toList()
    }
}

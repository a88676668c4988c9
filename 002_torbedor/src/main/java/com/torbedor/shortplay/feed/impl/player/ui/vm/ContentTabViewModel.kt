package com.torbedor.shortplay.feed.impl.player.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.contentstore.model.local.LocalSection
import com.torbedor.app.contentstore.view.contentview.IChannelDataSource
import com.torbedor.app.contentstore.view.contentview.ISectionDataSource
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.eva.main.api.bean.TheaterExternalInfo
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.eva.main.api.provider.IMainProvider
import com.torbedor.shortplay.feed.impl.player.bean.content.CusDataConvert
import com.torbedor.shortplay.feed.impl.player.bean.content.CusDataConvert.toContentSectionList
import com.torbedor.shortplay.feed.impl.viewmodel.repository.ContentStoreRepository
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.shortplay.search.api.bean.HostWordItem
import com.torbedor.utils.LOG
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The theater tab's data: its channels and their pages (the content store's two data sources),
 * the rotating hot word of the search bar, and the last play watched for the float bar.
 */
class ContentTabViewModel : ViewModel(), IChannelDataSource, ISectionDataSource {
    companion object {
        private const val TAG = "ContentTabViewModel"
        const val NAV_KEY_THEATER = "theater"
        /** How long each hot word stays in the search bar. */
        const val HOT_WORD_INTERVAL_MS = 5000L
    }

    private var navKey = NAV_KEY_THEATER
    private val channels = MutableLiveData<List<LocalChannelItemModel>?>()
    override val channelListLiveData: LiveData<List<LocalChannelItemModel>?> = channels

    /** The last play watched, for the "last watched" bar. */
    val showFloatView = MutableLiveData<VideoModel>()

    private val hotWords = ArrayList<HostWordItem>()
    private var hotWordIndex = 0
    private var hotWordJob: Job? = null
    private val _hotWordDisplay = MutableStateFlow(HostWordItem())
    val hotWordDisplay: StateFlow<HostWordItem> = _hotWordDisplay

    private val compliance = MutableSharedFlow<Boolean>(replay = 1)
    private val _renderCompleted = MutableSharedFlow<Boolean>(replay = 1)
    val renderCompleted: Flow<Boolean> = _renderCompleted
    private val _errorData = MutableSharedFlow<Pair<String?, String?>>(replay = 1)
    val errorData: Flow<Pair<String?, String?>> = _errorData

    init {
        compliance.tryEmit(IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() == true)
    }

    /** Names the content store to show ([NAV_KEY_THEATER]) and loads its channels. */
    fun setNavKey(key: String = NAV_KEY_THEATER) {
        navKey = key
        viewModelScope.launch {
            val model = runCatching { ContentStoreRepository.getChannels(navKey) }
                .onFailure { _errorData.emit(it.javaClass.simpleName to it.message) }
                .getOrNull()
            channels.value = CusDataConvert.convertChannelModelWithRedDot(model)
            // The main bar's theater bubble shows the red dot's text.
            IMainProvider.insOrNull()?.updateTheaterExternalInfo(model?.theaterInfo?.let {
                TheaterExternalInfo(it.display, it.channelKey, it.tabShortPlayIds, it.channelShortPlayIds)
            })
        }
    }

    override suspend fun loadSections(channel: LocalChannelItemModel): List<LocalSection> {
        val store = runCatching { ContentStoreRepository.getChannelContent(channel.key) }
            .onFailure { _errorData.emit(it.javaClass.simpleName to it.message) }
            .getOrThrow()
        val sections = store?.toContentSectionList(0, channel).orEmpty()
        _renderCompleted.emit(true)
        return sections
    }

    /** True in the compliance (content-only) procedure, where the search bar shows no hot words. */
    fun isComplianceContentProcedure(): SharedFlow<Boolean> = compliance

    /** Shows the hot words one after another, fetching them first when none are held. */
    fun startHotWordsUpdate() {
        if (hotWordJob?.isActive == true) return
        hotWordJob = viewModelScope.launch {
            if (hotWords.isEmpty()) loadHotWords()
            while (hotWords.isNotEmpty()) {
                _hotWordDisplay.value = hotWords[hotWordIndex % hotWords.size]
                hotWordIndex++
                delay(HOT_WORD_INTERVAL_MS)
            }
        }
    }

    fun stopHotWordsUpdate() {
        hotWordJob?.cancel()
        hotWordJob = null
    }

    /** Fetches the hot words again; the rotation goes on with the new ones. */
    fun refreshHotWords() {
        viewModelScope.launch { loadHotWords() }
    }

    private suspend fun loadHotWords() {
        val words = runCatching { ContentStoreRepository.getHotWords() }
            .onFailure { LOG.E(TAG, "hot words: $it") }
            .getOrNull()?.filter { !it.keyword.isNullOrEmpty() } ?: return
        hotWords.clear()
        hotWords.addAll(words)
    }

    /** The search page is not in this program: a tap on the bar opens nothing. */
    fun navigateToSearchPage(item: HostWordItem?) {
        LOG.D(TAG, "search page (word ${item?.keyword}): not in this program")
    }

    /** The search page is not in this program: nothing opens. */
    fun searchButtonClick(text: String) {
        LOG.D(TAG, "search for $text: not in this program")
    }

    /** Shows the bar for the play watched last, if there is one. */
    fun checkNeedShowFloatView() {
        viewModelScope.launch {
            val latest = runCatching { IMine.insOrNull()?.getLatestPlayedCollection() }.getOrNull() ?: return@launch
            if (latest.collectionInfo?.playId.isNullOrEmpty()) return@launch
            updateShowFloatView(latest)
        }
    }

    /** The bubble is this main page's answer: the next start shows only what its own answer gives. */
    override fun onCleared() {
        IMainProvider.insOrNull()?.updateTheaterExternalInfo(null)
    }
}

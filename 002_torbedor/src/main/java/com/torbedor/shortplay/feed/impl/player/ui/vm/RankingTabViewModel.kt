/*
 * Fetches the hot ranking's tabs once, when the view model is created, converts them to channel
 * models and publishes them through channelListLiveData. Each tab's plays are fetched only when
 * loadSections is called for that channel. A failed tab request is logged, and null is then passed
 * to the converter.
 */
package com.torbedor.shortplay.feed.impl.player.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.contentstore.model.local.LocalSection
import com.torbedor.app.contentstore.view.contentview.IChannelDataSource
import com.torbedor.app.contentstore.view.contentview.ISectionDataSource
import com.torbedor.shortplay.feed.impl.player.bean.content.RankingDataConvert
import com.torbedor.shortplay.feed.impl.viewmodel.repository.ContentStoreRepository
import com.torbedor.utils.LOG
import kotlinx.coroutines.launch

/**
 * The hot ranking's lists (its tabs) and each list's plays, shared by the ranking page and its
 * hot tab.
 */
class RankingTabViewModel : ViewModel(), IChannelDataSource, ISectionDataSource {
    companion object {
        const val RANK_TYPE_HOT = "hot"
    }

    private val channels = MutableLiveData<List<LocalChannelItemModel>?>()
    override val channelListLiveData: LiveData<List<LocalChannelItemModel>?> = channels

    init {
        viewModelScope.launch {
            val tabs = runCatching { ContentStoreRepository.getRankTabs(RANK_TYPE_HOT) }
                .onFailure { LOG.E("RankingTabViewModel", "rank tabs: $it") }
                .getOrNull()
            // viewModelScope runs on the main dispatcher, so the value can be set directly. A
            // failed request still reaches this line, with null tabs.
            channels.value = RankingDataConvert.convertChannelModel(tabs)
        }
    }

    /**
     * There is no runCatching here, so a failing ranking request throws to whoever asked for the
     * sections.
     */
    override suspend fun loadSections(channel: LocalChannelItemModel): List<LocalSection> =
        RankingDataConvert.convertPlayModel(channel, ContentStoreRepository.getRankList(RANK_TYPE_HOT, channel.key))
}

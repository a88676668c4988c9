package com.torbedor.shortplay.feed.impl.viewmodel

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.torbedor.apm.MonitorCrashProvider
import com.torbedor.app.apm.api.IMonitorCrash
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.HttpRequestException
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode.EpisodeDataSource
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.selection.ShortVideoSelectionDialogVM
import com.torbedor.eva.hoist.api.IHoistProvider
import com.torbedor.eva.main.api.provider.IComplianceProvider
import com.torbedor.shortplay.feed.impl.player.bean.EpisodesItemPlaceholderData
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData
import com.torbedor.shortplay.feed.impl.player.bean.UnlockStyle
import com.torbedor.shortplay.feed.impl.player.data.RequestEvent
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.utils.ContextUtils
import com.torbedor.utils.LOG
import com.torbedor.utils.Util
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.math.min

class EpisodesDetailsFeedViewModel : AbsFeedViewModel(), ShortVideoSelectionDialogVM,
    EpisodeDataSource<VodItem> {

    companion object {
        /**
         * Held in the companion, so every instance shares one state, and replay = 1 keeps the
         * latest value readable through replayCache.
         */
        private val _uiState = MutableSharedFlow<UIState>(replay = 1)
    }

    override val feedRepository: FeedRepository = FeedRepository()

    private val episodesInfoMap: MutableMap<String, PlayInfoPageData> = mutableMapOf()
    private val _menuEpisodesData = MutableLiveData<PlayInfoPageData?>(null)

    /**
     * [startOrder] 起始下标 1
     * [endOrder] 到第几个
     */
    private suspend fun suspendRequestPlayVideos(
        playId: String,
        startOrder: Int,
        endOrder: Int
    ) {
        LOG.D("EpisodesDetailsFeedViewModel", "【短剧】【feed】请求剧集列表 playId=$playId startIndex=$startOrder endIndex=$endOrder")
        _loadMoreEventFlow.emit(RequestEvent.Loading("loading"))
        val episodesModel = episodesInfoMap[playId]
        // A null current_count means no clamp. With endOrder 30 and current_count 20, only orders
        // up to 20 are requested and marked Loading.
        val endIndex = episodesModel?.current_count ?: Int.MAX_VALUE
        val realEndIndex = min(endOrder, endIndex)
        updateDataSourcePlaceholderStatus(
            playId,
            startOrder,
            realEndIndex,
            EpisodesItemPlaceholderData.Type.Loading
        )

        var chainId = chainIds[playId]
        LOG.I("zjj_track", "requestPlayVideos  获取剧集列表 chainId: ${chainId}")

        val queryParam = HashMap<String, String>()
        queryParam["play_id"] = playId
        queryParam["start_id"] = startOrder.toString()
        queryParam["end_id"] = realEndIndex.toString()

        // 是否是投放场景
        kotlin.runCatching {
            val hoistService = IHoistProvider.insOrNull()
            queryParam["launch_false_start"] = if (hoistService?.getToufangOpenPlayerId() == playId) "1" else "0"
        }

        val beforeReqTime = SystemClock.uptimeMillis()
        runCatching {
            feedRepository.getEpisodesVideoItems(queryParam, chainId)
        }.onSuccess {
            if (it == null) {
                // -10000 marks a null body and -10001 an empty list. The first argument is true
                // while nothing has been loaded yet.
                _loadMoreEventFlow.emit(RequestEvent.Error(dataSource.value.isNullOrEmpty(), -10000, "接口请求成功，但没有返回剧集数据", null, SystemClock.uptimeMillis() - beforeReqTime))
                return
            }
            // 解析多倍速相关信息并更新到状态中
            val videos = it.videos
            val multipleSpeed = it.multiple_speed
            isNeedTrackSpeedInfo = true
            // The server speed options replace the old ones while the user's chosen speed is kept.
            // This is emitted before the empty-list check, so it applies even when no episodes
            // come back.
            val currentState = _uiState.replayCache.firstOrNull() ?: UIState()
            val userSpeed = currentState.speedConfig.user
            val newSpeedConfig = UIState.SpeedConfig(SpeedState.from(multipleSpeed), userSpeed)
            _uiState.emit(
                currentState.copy(
                    speedConfig = newSpeedConfig
                )
            )
            if (videos.isNullOrEmpty()) {
                _loadMoreEventFlow.emit(RequestEvent.Error(dataSource.value.isNullOrEmpty(), -10001, "接口请求成功，但返回剧集列表为空", null, SystemClock.uptimeMillis() - beforeReqTime))
                return
            }
            _loadMoreEventFlow.emit(RequestEvent.Success(dataSource.value.isNullOrEmpty(), false, videos, SystemClock.uptimeMillis() - beforeReqTime))

            // 合并服务器剧集：以 order 为键覆盖/新增，避免重复
            val sourceActual = episodesInfoMap[playId]?.videos.let { it ?: emptyList() } + videos
            val fromServerMap: MutableMap<Int, VideoModel> = mutableMapOf()
            sourceActual.forEach { model ->
                val order = model.collectionInfo?.order ?: -1
                fromServerMap[order] = model
            }

            val updatedModel = it.copy(videos = fromServerMap.values.toList())
            episodesInfoMap.put(playId, updatedModel)
            totalCount = updatedModel.current_count ?: 0

            if (menuEpisodesId == playId) {
                _menuEpisodesData.postValue(updatedModel)
            }
            val allCount = it.current_count ?: 0
            val sourceData: MutableList<VodItem> = ArrayList(allCount)
            // Index i holds order i + 1. With current_count 3 and orders {1, 3}, this gives [ep1,
            // placeholder 2, ep3].
            for (i in 0 until allCount) {
                // 优先使用接口侧真实数据，缺失的用占位符填充
                val merged = fromServerMap[i + 1] ?: EpisodesItemPlaceholderData(playId, i + 1)
                sourceData.add(merged)
            }
            _dataSource.postValue(mergeAdsIntoList(sourceData))
            retryTime = 0
        }.onFailure {
            run {
                val code = when (it) {
                    is HttpException -> it.code
                    else -> -1
                }
                // Retries only a request-level failure while the network is up and fewer than two
                // retries have run, so one call makes at most three attempts. retryTime is reset
                // only after a non-empty list arrives.
                if (it !is HttpRequestException || !Util.isNetWorkAvailable(
                        ContextUtils.getContext()
                    ) || retryTime >= 2
                ) {
                    //仅上报接口出问题的链接
                    if (it is HttpParseException) {
                        val tags = hashMapOf(
                            "url" to it.request?.url,
                            "code" to "${code}",
                            "msg" to it.message,
                            "from" to dataForm
                        )
                        tags.putAll(queryParam)

                        // 设置上报标签
                        try {
                            MonitorCrashProvider.INSTANCE?.addTags("from", dataForm)
                            MonitorCrashProvider.INSTANCE?.addTags("code", "${code}")
                            MonitorCrashProvider.INSTANCE?.addTags("play_id", playId)
                        } catch (e: Throwable) {
                        }
                        IMonitorCrash.insOrNull()
                            ?.reportCustomErr("剧集接口报错", "player", it, tags)
                    }
                    // After the last attempt, the requested range is shown as Error instead of
                    // Loading.
                    updateDataSourcePlaceholderStatus(
                        playId,
                        startOrder,
                        realEndIndex,
                        EpisodesItemPlaceholderData.Type.Error
                    )
                    _loadMoreEventFlow.emit(RequestEvent.Error(dataSource.value.isNullOrEmpty(), code, it.message ?: "", it as? Exception, SystemClock.uptimeMillis() - beforeReqTime))
                } else {
                    retryTime++
                    LOG.E("eva_net", "retry suspendRequestPlayVideos $retryTime")
                    suspendRequestPlayVideos(playId, startOrder, endOrder)
                }
            }
        }
    }

    /**
     * 当前广告解锁的集数
     */
    private fun unlockCountByAd(unlockStyle: Int): Int {
        // Ad unlocks count as zero in the local compliance flow and for the normal unlock style.
        if (IComplianceProvider.getOrNull()?.isLocalComplianceProcedureOrNull() == true) return 0 //本地合规流程下不可广告解锁
        if (unlockStyle == UnlockStyle.NORMAL.value) {
            return 0
        }
        return adRemainNumFromTask
    }

}

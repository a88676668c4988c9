/*
 * Loads a popup's recommended short-play videos over HTTP and publishes the outcome as a sealed UI
 * state. Each call to loadRecommendData resets the state to Loading, fetches on the IO dispatcher,
 * turns each returned item into at most one video model and ends in Content or Error. videoModels
 * mirrors that state as a plain list, empty unless the state is Content.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ss.ttvideoengine.InfoWrapper
import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.shortplay.feed.impl.player.bean.content.ShortPlayRecommendResponse
import com.torbedor.utils.LOG

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * 视频卡片弹窗的 ViewModel
 * 
 * 负责管理 Dialog 的数据和状态
 */
internal class VideoCardsViewModel : ViewModel() {
    
    companion object {
        private const val TAG = "VideoCardsViewModel"
        private const val DEFAULT_SIZE = 5
        /**
         * Built once, when the companion object is initialised, from the host path that http()
         * reports at that moment.
         */
        internal val URL_SHORT_RECOMMEND_DATA: String = http().getHostPath() + "/bookstore/short_play/recommend/pop"
    }
    
    // 数据状态
    sealed class UiState {
        data class Loading(val isRefreshing: Boolean = false) : UiState()
        data class Content(val videos: List<ExternalVideoModel>) : UiState()
        data class Error(val message: String = "加载失败", val exception: Exception? = null) : UiState()
    }
    
    /**
     * Loading until the first load finishes, so observers see Loading rather than an empty list
     * before any request.
     */
    private val _uiState = MutableStateFlow<UiState>(UiState.Loading())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()
    
    // 当前视频列表
    val videoModels: StateFlow<List<ExternalVideoModel>> = uiState
        .map { state ->
            when (state) {
                is UiState.Content -> state.videos
                else -> emptyList()
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    
    // 当前播放的索引
    private val _currentPlayingIndex = MutableStateFlow(-1)
    
    /**
     * 加载推荐数据
     * 
     * @param onComplete 完成回调，参数为是否成功
     */
    fun loadRecommendData(onComplete: ((Boolean) -> Unit)? = null) {
        // Runs in viewModelScope, so the request is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            _uiState.value = UiState.Loading()
            
            try {
                // 在IO线程进行网络请求
                val response = withContext(Dispatchers.IO) {
                    // Parameters are the account name and DEFAULT_SIZE, so at most 5 items are
                    // asked for.
                    URL_SHORT_RECOMMEND_DATA.httpGeneric<ShortPlayRecommendResponse> {
                        val params = mutableMapOf<String, String>()
                        params["usr"] = account().name
                        params["size"] = DEFAULT_SIZE.toString()
                        setParams(params)
                    }
                }
                
                // Items whose video list is null or empty, or whose first entry is not an
                // ExternalVideoModel, are dropped. For example, 5 returned with 2 unusable gives
                // Content with 3.
                val videoList = response.shortPlayList?.mapNotNull { bean ->
                    val videoList = bean.getVideoListData(InfoWrapper.geth265HardwareEnable() > 0)
                    videoList?.firstOrNull() as? ExternalVideoModel
                } ?: emptyList()
                
                // 更新UI状态
                _uiState.value = if (videoList.isNotEmpty()) {
                    UiState.Content(videoList)
                } else {
                    // An empty result is an Error, so the callback gets false even though the
                    // request succeeded.
                    UiState.Error("没有推荐内容")
                }
                
                LOG.D(TAG, "推荐数据加载完成，请求数量：${DEFAULT_SIZE}，实际返回：${videoList.size} 个视频")
                onComplete?.invoke(videoList.isNotEmpty())
                
            } catch (e: Exception) {
                // Rethrown so coroutine cancellation propagates instead of being shown as a load
                // failure.
                if (e is CancellationException) throw e
                LOG.E(TAG, "加载推荐数据失败", e)
                _uiState.value = UiState.Error(
                    message = e.message ?: "加载失败",
                    exception = e
                )
                onComplete?.invoke(false)
            }
        }
    }
    
    /**
     * Only logs; the running load is cancelled with viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
        LOG.D(TAG, "ViewModel 已清理")
    }
}

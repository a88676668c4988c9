package com.torbedor.eva.main.impl.page

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torbedor.app.track.ITrackable
import com.torbedor.app.track.doTrackEvent
import com.torbedor.eva.main.api.bean.TheaterExternalInfo
import com.torbedor.eva.main.api.provider.IMainTabProvider
import com.torbedor.eva.main.impl.data.AppThemePackage
import com.torbedor.eva.main.impl.provider.MainProviderObj
import com.torbedor.eva.main.impl.provider.MainTabProviderObj
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/** What the main page shows besides its pages. */
data class MainUiState(val showMineRedDot: Boolean = false)

/** The main page's state: current tab, bar theme and badges. */
class MainViewModel(private val context: Context) : ViewModel(), ITrackable {

    private val _currentTab = MutableLiveData(0)

    /** The current main tab, starting on 0; the main tab provider sets it too. */
    val currentTab: LiveData<Int> = _currentTab

    var tabTheme: AppThemePackage = AppThemePackage.local(context)
        private set

    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState

    init {
        MainTabProviderObj.attachMainTab(_currentTab)
        viewModelScope.launch {
            MainProviderObj.redDotVisible.collect { show -> _uiState.update { it.copy(showMineRedDot = show) } }
        }
    }

    override fun onCleared() {
        MainTabProviderObj.detachMainTab(_currentTab)
    }

    fun setCurrentTab(index: Int) {
        MainTabProviderObj.setCurTabIndex(index, IMainTabProvider.Tab.Main)
    }

    /** Reloads the bar theme. */
    fun refreshTabTheme() {
        tabTheme = AppThemePackage.local(context)
    }

    /** Brings the badges up to date with their sources. */
    fun checkMainUiStatus() {
        viewModelScope.launch {
            val show = MainProviderObj.redDotVisible.first()
            _uiState.update { it.copy(showMineRedDot = show) }
        }
    }

    /** Tracks a tap on the theater tab while it shows a bubble. */
    fun reportTheaterBubbleTabClick(info: TheaterExternalInfo) {
        doTrackEvent(
            "click_theater_bubble",
            JSONObject().put("content", info.display).put("channel_key", info.channelKey)
        )
    }
}

/** Makes the main page's view model. */
class MainViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(context.applicationContext) as T
}

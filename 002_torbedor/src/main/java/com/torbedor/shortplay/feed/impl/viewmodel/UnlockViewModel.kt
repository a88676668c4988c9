/*
 * Loads unlock info for a playId on the IO dispatcher in viewModelScope and publishes it through a
 * StateFlow that starts at null. data reads the latest value without collecting.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class UnlockViewModel : ViewModel() {
    companion object {
        private const val TAG = "UnlockViewModel"
    }

    private val _dataFlow = MutableStateFlow<FeedModeBean?>(null)
    val dataFlow: StateFlow<FeedModeBean?> = _dataFlow
    val data: FeedModeBean? get() = _dataFlow.value

    fun refreshData(playId:String){
        // Each call starts its own coroutine, so when calls overlap the last one to finish sets
        // the value; all are cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            val result = CheckOutRepository.getUnlockInfo(playId)
            _dataFlow.value = result
        }
    }
}

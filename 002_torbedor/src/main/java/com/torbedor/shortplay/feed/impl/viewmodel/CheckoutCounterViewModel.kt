package com.torbedor.shortplay.feed.impl.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The play's cashier (checkout) offer as the unlock page shows it: its gear id and unlock-button text. */
class CheckoutCounterViewModel : ViewModel() {
    data class CounterData(val gearId: String?, val unlockText: String?)

    private val _dataFlow = MutableStateFlow<CounterData?>(null)
    val dataFlow: StateFlow<CounterData?> = _dataFlow

    /** Null until the first answer arrives. */
    val data: CounterData? get() = _dataFlow.value

    fun refreshData(playId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val bean = CheckOutRepository.getCheckOutInfo(playId) ?: return@launch
            _dataFlow.value = CounterData(bean.id, bean.unlock_text)
        }
    }
}

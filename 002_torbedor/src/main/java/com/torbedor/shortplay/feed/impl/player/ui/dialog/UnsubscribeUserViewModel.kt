/*
 * Backs the unsubscribe dialog: setUnsubscribeUserPayBean copies the bean's pop_text entries and
 * the first item's current tier price into LiveData. It also may replace the countdown length from
 * text7, turns the countdown on and keeps the bean. startCountDown then runs a one-second loop in
 * viewModelScope from COUNT_DOWN_TIME down to zero, publishing minutes and seconds and hiding the
 * countdown at zero. At most one countdown job is kept, and stopCountDown or onCleared cancels it.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torbedor.shortplay.feed.api.bean.UnsubscribeUserPayBean
import com.torbedor.shortplay.feed.api.bean.tierPrice

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class UnsubscribeUserViewModel : ViewModel() {
    private val _title = MutableLiveData<String>()
    val title: LiveData<String> = _title

    private val _gearTip = MutableLiveData<String>()
    val gearTip: LiveData<String> = _gearTip

    private val _subTitle = MutableLiveData<String>()
    val subTitle: LiveData<String> = _subTitle

    private val _subDesc = MutableLiveData<String>()
    val subDesc: LiveData<String> = _subDesc

    private val _price = MutableLiveData<String>()
    val price: LiveData<String> = _price

    private val _btnText = MutableLiveData<String>()
    val btnText: LiveData<String> = _btnText

    private val _countDownMinute = MutableLiveData<String>()
    val countDownMinute: LiveData<String> = _countDownMinute

    private val _countDownSecond = MutableLiveData<String>()
    val countDownSecond: LiveData<String> = _countDownSecond

    private val _countDownVisible = MutableLiveData<Boolean>()
    val countDownVisible: LiveData<Boolean> = _countDownVisible

    private var unsubscribeUserPayBean: UnsubscribeUserPayBean? = null
    private var countDownJob: Job? = null

    val TAG = "UnsubscribeUserViewModel"
    /**
     * This is the countdown length in seconds, replaced by text7 when the bean has one.
     * remainingSeconds holds the live value that the loop decrements.
     */
    var COUNT_DOWN_TIME = 1199
    var remainingSeconds = COUNT_DOWN_TIME

    override fun onCleared() {
        super.onCleared()
        stopCountDown()
    }

    fun getUnsubscribeUserPayBean(): UnsubscribeUserPayBean? = unsubscribeUserPayBean

    fun setUnsubscribeUserPayBean(bean: UnsubscribeUserPayBean?) {
        _title.setValue(bean?.pop_text?.text1 ?: "")
        _gearTip.setValue(bean?.pop_text?.text6 ?: "")
        _subTitle.setValue(bean?.pop_text?.text3 ?: "")
        _subDesc.setValue(bean?.pop_text?.text4 ?: "")
        _btnText.setValue(bean?.pop_text?.text5 ?: "")
        _price.setValue(bean?.checkout_counter?.item_list?.firstOrNull()?.tierPrice()?.second ?: "")


        // Without text7 the previous length is kept, so a length set by an earlier bean still
        // applies.
        bean?.pop_text?.text7?.let {
            COUNT_DOWN_TIME = it
            remainingSeconds = COUNT_DOWN_TIME
        }
        // Visibility is switched on here and not in startCountDown. After the timer has hidden
        // itself at zero, it shows again only if a bean is set again.
        _countDownVisible.setValue(true)

        unsubscribeUserPayBean = bean
    }

    fun startCountDown() {
        countDownJob?.cancel()
        countDownJob = viewModelScope.launch {
            // Resetting from COUNT_DOWN_TIME makes a restart begin from the full length instead of
            // resuming. For example, 1199 first shows "19"/"59".
            remainingSeconds = COUNT_DOWN_TIME
            while (remainingSeconds >= 0) {
                val minute = remainingSeconds / 60
                val second = remainingSeconds % 60
                _countDownMinute.setValue(minute.toString())
                _countDownSecond.setValue(second.toString())
                // "0"/"0" is still published before hiding, so the loop emits COUNT_DOWN_TIME + 1
                // ticks in total.
                if(remainingSeconds == 0){
                    _countDownVisible.setValue(false)
                    break
                }
                delay(1000)
                remainingSeconds--
            }
        }
    }

    fun stopCountDown() {
        countDownJob?.cancel()
        countDownJob = null
    }
}

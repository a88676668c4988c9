/*
 * Backs a retention dialog: setUnsubscribeUserPayBean turns a pay bean into LiveData texts and
 * keeps the bean for getUnsubscribeUserPayBean. Those texts are a title with a colored phrase, a
 * savings tip, the original and current prices, and the button text. Prices come from the first
 * item's tierPrice() pair, where first is read as the original price and second as the current
 * one. startCountDown drives the minute, second and visibility LiveData from a coroutine in
 * viewModelScope. At most one countdown job is kept, and stopCountDown or onCleared cancels it.
 */
package com.torbedor.shortplay.feed.impl.player.ui.dialog

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torbedor.shortplay.feed.api.bean.UnsubscribeUserPayBean
import com.torbedor.shortplay.feed.api.bean.tierPrice

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class UnsubscribeUserRetentionViewModel : ViewModel() {
    private val _title = MutableLiveData<CharSequence>()
    val title: LiveData<CharSequence> = _title

    private val _gearTip = MutableLiveData<String>()
    val gearTip: LiveData<String> = _gearTip

    private val _originPriceUnit = MutableLiveData<String>()
    val originPriceUnit: LiveData<String> = _originPriceUnit

    private val _originPrice = MutableLiveData<String>()
    val originPrice: LiveData<String> = _originPrice

    private val _nowPriceUnit = MutableLiveData<String>()
    val nowPriceUnit: LiveData<String> = _nowPriceUnit

    private val _nowPrice = MutableLiveData<String>()
    val nowPrice: LiveData<String> = _nowPrice

    internal val _countDownMinute = MutableLiveData<String>()
    val countDownMinute: LiveData<String> = _countDownMinute

    internal val _countDownSecond = MutableLiveData<String>()
    val countDownSecond: LiveData<String> = _countDownSecond

    private val _btnText = MutableLiveData<String>()
    val btnText: LiveData<String> = _btnText

    internal val _countDownVisible = MutableLiveData<Boolean>()
    val countDownVisible: LiveData<Boolean> = _countDownVisible

    private var unsubscribeUserPayBean: UnsubscribeUserPayBean? = null
    private var countDownJob: Job? = null

    /**
     * 生成档位提示文本
     */
    private fun generateGearTipText(bean: UnsubscribeUserPayBean?): String {
        // The fallback is returned when no saving can be shown: there is no bean, item or tier, a
        // price fails to parse, the current price is not below the original, or an exception is
        // thrown.
        val defaultText = "仅付一次不连续扣费"
        return try {
            val tier = bean?.checkout_counter?.item_list?.firstOrNull()?.tierPrice()
                ?: return defaultText

            val originPrice = tier.first?.toFloatOrNull()
            val nowPrice = tier.second?.toFloatOrNull()

            // Only a strictly positive saving is shown. For example, "30" and "18" give 12.0,
            // which equals its int and prints as "12", while "30" and "19.5" give 10.5, which
            // prints as "10.50".
            if (originPrice != null && nowPrice != null && originPrice > nowPrice) {
                val saved = originPrice - nowPrice
                val savedFormatted =
                    if (saved == saved.toInt().toFloat()) saved.toInt().toString()
                    else String.format("%.2f", saved)
                "预计将为你节省${savedFormatted}元，仅付一次不连续扣费"
            } else {
                defaultText
            }
        } catch (e: Exception) {
            defaultText
        }
    }

    override fun onCleared() {
        super.onCleared()
        stopCountDown()
    }

    fun getUnsubscribeUserPayBean(): UnsubscribeUserPayBean? = unsubscribeUserPayBean

    /**
     * 设置数据
     */
    fun setUnsubscribeUserPayBean(bean: UnsubscribeUserPayBean?) {
        val spannableTitle = SpannableString("真的要放弃最大优惠吗？")
        // The span covers exactly the highlighted phrase, since end is start plus that phrase's
        // four characters and the end is exclusive.
        val start = "真的要放弃最大优惠吗？".indexOf("最大优惠")
        val end = start + 4
        spannableTitle.setSpan(
            ForegroundColorSpan(Color.parseColor("#FC5858")),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        _title.setValue(spannableTitle)
        _gearTip.setValue(generateGearTipText(bean))


        // A missing bean, item or tier yields an empty string rather than null, so observers
        // always receive a String.
        _nowPrice.setValue(bean?.checkout_counter?.item_list?.firstOrNull()?.tierPrice()?.second ?: "")
        _originPrice.setValue(bean?.checkout_counter?.item_list?.firstOrNull()?.tierPrice()?.first ?: "")

        _btnText.setValue(bean?.pop_text?.text5 ?: "")

        unsubscribeUserPayBean = bean
    }

    /**
     * 开始倒计时
     *
     * @param remainingSeconds 剩余秒数
     */
    fun startCountDown(
        remainingSeconds: Int,
    ) {
        // Cancelling first means a repeated call never leaves two loops writing the same LiveData.
        countDownJob?.cancel()
        // Zero or negative input hides the countdown without launching a coroutine.
        if (remainingSeconds <= 0) {
            _countDownVisible.setValue(false)
            return
        }
        _countDownVisible.setValue(true)
        countDownJob = viewModelScope.launch {
            var seconds = remainingSeconds
            // The count is inclusive. For 125 it emits "2"/"5", then "2"/"4" a second later, down
            // to "0"/"0", which also hides the countdown. Seconds are not zero-padded. setValue is
            // allowed here because viewModelScope runs on the main dispatcher.
            while (seconds >= 0) {
                _countDownMinute.setValue((seconds / 60).toString())
                _countDownSecond.setValue((seconds % 60).toString())
                if (seconds == 0) {
                    _countDownVisible.setValue(false)
                    break
                }
                delay(1000)
                seconds--
            }
        }
    }

    /**
     * 停止倒计时
     */
    fun stopCountDown() {
        // Clearing the reference means a later startCountDown finds no job to cancel.
        countDownJob?.cancel()
        countDownJob = null
    }
}

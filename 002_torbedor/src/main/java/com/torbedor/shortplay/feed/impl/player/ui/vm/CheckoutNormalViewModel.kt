/*
 * Runs the checkout flow: orders are posted through CheckOutRepository on the IO dispatcher, and
 * the resulting OrderBean is handed to PayService together with the top activity. After PayService
 * reports success, the order status is polled up to MAX_RETRY_COUNT times. Every outcome, and
 * every item selection, is published as a CheckoutEvent on one StateFlow that the UI collects.
 * Each order sends payType and playId, so set both before calling postOrderAndPay or
 * postRetentionOrderAndPay.
 */
package com.torbedor.shortplay.feed.impl.player.ui.vm

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.app.track.IViewTrack
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.impl.pay.CheckoutEvent
import com.torbedor.shortplay.feed.impl.pay.PayService
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.player.bean.PrivilegeBean
import com.torbedor.shortplay.feed.impl.player.bean.RechargeBean
import com.torbedor.shortplay.feed.impl.player.bean.toPrivilegeBean
import com.torbedor.shortplay.feed.impl.player.bean.toRechargeBean
import com.torbedor.shortplay.feed.impl.player.data.CheckOutKVStorage
import com.torbedor.shortplay.feed.impl.viewmodel.repository.CheckOutRepository
import com.torbedor.utils.ActivityStack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

class CheckoutNormalViewModel : ViewModel() {

    /**
     * A StateFlow keeps only the latest value, so a slow collector sees only the most recent
     * event, and a value equal to the current one is not emitted again.
     */
    private val _checkoutEvent = MutableStateFlow<CheckoutEvent?>(null)
    val checkoutEvent = _checkoutEvent.asStateFlow()
    var viewTrack: IViewTrack? = null
    val isPrivacyAgree = MutableLiveData<Boolean?>(false)
    /**
     * Starts as an empty string and is passed to every postOrder call exactly as it stands.
     */
    val payType = MutableLiveData("")

    /**
     * Sets how many status queries run after a reported payment success; with a one-second wait
     * between queries, five queries span about four seconds plus request time before the flow
     * gives up.
     */
    val MAX_RETRY_COUNT = 5

    var playId: String? = null
    /**
     * Holds the running status poll so that a newer payment can cancel it before starting its own.
     */
    private var pollingJob: Job? = null

    /**
     * Publishes the chosen item through the same event flow as payment results; isClick defaults
     * to false and position to 0.
     */
    fun selectItem(item: FeedModeItemBean, isClick: Boolean = false, position: Int = 0) {
        _checkoutEvent.value = CheckoutEvent.SelectItem(item, isClick, position)
    }

    /**
     * 调用支付
     */
    fun payOrder(orderBean: OrderBean?) {
        // A null order is turned into a PayFail with an empty order id, and neither tracking nor
        // payment runs.
        if (orderBean == null) {
            _checkoutEvent.value = CheckoutEvent.PayFail(
                errorCode = "xy11000",
                errorMsg = "下单失败，订单信息为空",
                orderId = ""
            )
            return
        }
        // The order id falls back from order_id to pay_order_id and then to empty, and the page
        // fields are sent empty.
        viewTrack?.doTrackEvent(
            "task_connection_getorderid",
            JSONObject().apply {
                // 订单号，下单成功后调用
                putIfAbsent("order_id", orderBean.order_id ?: orderBean.pay_order_id ?: "")
                // 当前页面名字 pageid
                putIfAbsent("page", "")
                // 当前页面类型
                putIfAbsent("page_type", "")
                // 触发位置页面名字
                putIfAbsent("from_page", "")
                // 触发位置页面类型
                putIfAbsent("from_page_type", "")
            })
        // The payment is started from whatever activity is on top of ActivityStack, not from a
        // caller-supplied one.
        val activity: Activity = ActivityStack.getInstance().topActivity
        // Success from the payment SDK is not final: it starts status polling, and only that
        // polling emits PaySuccess. Failure emits PayFail with the same order id fallback.
        PayService.payOrder(
            activity = activity,
            orderBean = orderBean,
            onPaySuccess = {
                checkoutOrderStatus(orderBean)
            },
            onPayFailed = { errorCode, errorMsg ->
                val orderId = orderBean.order_id ?: orderBean.pay_order_id ?: ""
                _checkoutEvent.value = CheckoutEvent.PayFail(errorCode, errorMsg, orderId)
            },
        )
    }

    /**
     * 下单充值/开通会员并拉起支付
     */
    fun postOrderAndPay(
        feedModeBean: FeedModeBean,
        feedModeItemBean: FeedModeItemBean,
        orderOrigin: String
    ) {
        // Repository failures are written to the StateFlow from this IO coroutine, which
        // MutableStateFlow allows from any thread.
        viewModelScope.launch(Dispatchers.IO) {
            val orderBean = CheckOutRepository.postOrder(
                playId = playId.orEmpty(),
                feedModeBean = feedModeBean,
                feedModeItemBean = feedModeItemBean,
                orderOrigin = orderOrigin,
                payType = payType.value,
                onPayFailed = { errorCode, errorMsg ->
                    _checkoutEvent.value =
                        CheckoutEvent.PayFail(errorCode, errorMsg, "")
                })
            // Runs on the same IO coroutine once postOrder has returned, whether or not it
            // returned an order.
            payOrder(orderBean)
        }
    }

    /**
     * 下单挽留计费项并拉起支付
     */
    fun postRetentionOrderAndPay(
        feedModeBean: FeedModeBean,
        checkoutType: String = ""
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            var rechargeBean: RechargeBean? = null
            var privilegeBean: PrivilegeBean? = null
            // Priority is privilege_retention, then all_buy_retention, then recharge_retention.
            // For example, if privilege is null and both all_buy and recharge are set, only
            // all_buy is converted. If first_retention is missing or all three are null, nothing
            // is ordered and no event is emitted.
            feedModeBean.retention_conf?.first_retention?.let { firstRetention ->
                val privilegeRetention = firstRetention.privilege_retention
                if (privilegeRetention == null) {
                    val rechargeRetention = firstRetention.all_buy_retention
                    if (rechargeRetention == null) {
                        val tempRechargeRetention = firstRetention.recharge_retention
                        if (tempRechargeRetention != null) {
                            rechargeBean = tempRechargeRetention.toRechargeBean()
                        }
                    } else {
                        rechargeBean = rechargeRetention.toRechargeBean()
                    }
                } else {
                    privilegeBean = privilegeRetention.toPrivilegeBean()
                }
            }
            // The origin is "play_window_id_" plus the retention config id, so id 12 gives
            // "play_window_id_12" and a missing id gives "play_window_id_".
            if (privilegeBean != null) {
                // Each helper launches its own coroutine, so this outer coroutine finishes right
                // after starting it.
                postVipOrderAndPay(
                    feedModeBean,
                    privilegeBean,
                    "play_window_id_" + (feedModeBean.retention_conf?.id ?: ""),
                    checkoutType
                )
            } else if (rechargeBean != null) {
                postRechargeOrderAndPay(
                    feedModeBean,
                    rechargeBean,
                    "play_window_id_" + (feedModeBean.retention_conf?.id ?: ""),
                    checkoutType
                )
            }
        }
    }

    /**
     * 下单充值并拉起支付
     */
    private fun postRechargeOrderAndPay(
        feedModeBean: FeedModeBean,
        rechargeBean: RechargeBean,
        orderOrigin: String,
        checkoutType: String = ""
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val orderBean = CheckOutRepository.postOrder(
                playId = playId.orEmpty(),
                feedModeBean = feedModeBean,
                rechargeBean = rechargeBean,
                orderOrigin = orderOrigin,
                payType = payType.value,
                checkoutType = checkoutType,
                onPayFailed = { errorCode, errorMsg ->
                    _checkoutEvent.value =
                        CheckoutEvent.PayFail(errorCode, errorMsg, "")
                },
            )
            payOrder(orderBean)
        }
    }

    /**
     * 下单会员充值并拉起支付
     */
    private fun postVipOrderAndPay(
        feedModeBean: FeedModeBean,
        privilegeBean: PrivilegeBean,
        orderOrigin: String,
        checkoutType: String = ""
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val orderBean = CheckOutRepository.postOrder(
                playId = playId.orEmpty(),
                feedModeBean = feedModeBean,
                privilegeBean = privilegeBean,
                payType = payType.value,
                orderOrigin = orderOrigin,
                checkoutType = checkoutType,
                onPayFailed = { errorCode, errorMsg ->
                    _checkoutEvent.value =
                        CheckoutEvent.PayFail(errorCode, errorMsg, "")
                },
            )
            payOrder(orderBean)
        }
    }

    /**
     * 检查订单状态
     */
    private fun checkoutOrderStatus(orderBean: OrderBean) {
        // Cancelling first stops an earlier poll from emitting a late PaySuccess or PayFail on top
        // of the new order's result.
        pollingJob?.cancel() // 先取消之前的轮询
        pollingJob = viewModelScope.launch {
            // The index runs from 0 to MAX_RETRY_COUNT - 1, and the isActive check ends the loop
            // once the job has been cancelled.
            repeat(MAX_RETRY_COUNT) { times ->
                if (!isActive) return@launch
                // These are reset on each attempt, so the final failure reports only the last
                // query's error.
                var errorCode = ""
                var errorMsg = ""
                val statusBean =
                    CheckOutRepository.checkOrderStatus(orderBean, onPayFailed = { code, msg ->
                        errorCode = code
                        errorMsg = msg
                    })
                // Only success == 1 counts as paid; any other value, or a null status, means the
                // order is queried again.
                if (statusBean?.success == 1) {
                    // Records the channel for later use; order types other than WECHAT, ALIPAY and
                    // SIGN_ALIPAY store nothing.
                    when (orderBean.type ?: "") {
                        PayService.PayType.WECHAT.type -> {
                            CheckOutKVStorage.savePayType("wechat")
                        }

                        PayService.PayType.SIGN_ALIPAY.type, PayService.PayType.ALIPAY.type -> {
                            CheckOutKVStorage.savePayType("alipay")
                        }
                    }
                    _checkoutEvent.value = CheckoutEvent.PaySuccess(
                        orderType = orderBean.orderType
                    )
                    return@launch
                }
                // On the last attempt (times == 4) the code emits PayFail, using the default code
                // and message when the repository gave none; earlier attempts wait one second and
                // query again.
                if (times == MAX_RETRY_COUNT - 1) {
                    val finalErrorCode = errorCode.ifEmpty { "xy11003" }
                    val finalErrorMsg = errorMsg.ifEmpty { "订单查询失败" }
                    val orderId = orderBean.order_id ?: orderBean.pay_order_id ?: ""
                    _checkoutEvent.value =
                        CheckoutEvent.PayFail(finalErrorCode, finalErrorMsg, orderId)
                } else {
                    delay(1000) // 延迟1秒后再次尝试
                }
            }
        }
    }
}

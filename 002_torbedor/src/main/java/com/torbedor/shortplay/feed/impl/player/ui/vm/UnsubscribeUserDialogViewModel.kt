/*
 * Runs one order-and-pay flow from a dialog: it posts an order through the repository on the IO
 * dispatcher, passes it to PayService on the main thread, then polls the order status. The pay
 * callbacks only record the outcome in isPaySuccess and start polling. The polling loop acts only
 * while isPageOnResume is true, so the page must forward its lifecycle through onResume and
 * onPause. isHandlingOrderAndPay blocks repeat requests and is released on failure, on confirmed
 * success, on a null order, on an exception, or after the fifth poll.
 */
package com.torbedor.shortplay.feed.impl.player.ui.vm

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torbedor.shortplay.feed.api.KocPayTechTrace
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.impl.pay.OrderType
import com.torbedor.shortplay.feed.impl.pay.PayService
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.viewmodel.repository.EpisodesRepository
import com.torbedor.shortplay.feed.impl.viewmodel.repository.FeedRepository
import com.torbedor.shortplay.mine.api.provider.IMine
import com.torbedor.utils.ActivityStack
import com.torbedor.utils.HandlerUtil
import com.torbedor.utils.LOG
import com.torbedor.utils.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnsubscribeUserDialogViewModel : ViewModel() {
    fun getActivity(): Activity {
        // Supplies the host activity that PayService.payOrder needs.
        return ActivityStack.getInstance().topActivity
    }

    val TAG = "UnsubscribeUserDialogViewModel"
    var payFailReason: String? = null
    var payFailCode: String? = null
    var isPaySuccess: Boolean? = null
    var orderBean: OrderBean? = null

    // 标记(标题)是否正在处理订单和支付,true:处理中,false:未处理
    private var isHandlingOrderAndPay = false
    val feedRepository: FeedRepository = EpisodesRepository()
    var pollingOrderStatusJob: Job? = null
    var isPageOnResume = false

    /**
     * 开始轮询订单状态
     */
    private fun startPollingOrderStatus() {
        // Cancels any earlier loop so that only one loop can report a result for the current
        // order.
        pollingOrderStatusJob?.cancel() // 取消之前的轮询
        orderBean?.let { it ->
            pollingOrderStatusJob = viewModelScope.launch(Dispatchers.IO) {
                var count = 0
                // Runs five iterations (count 0 to 4) one second apart, so polling lasts about
                // five seconds.
                while (count < 5) {
                    LOG.D(
                        TAG,
                        "startPollingOrderStatus orderId=${it.order_id} isPageOnResume=$isPageOnResume isPaySuccess=$isPaySuccess"
                    )
                    // While paused, an iteration does nothing but count still rises, so a page
                    // paused for all five iterations never handles the result.
                    if (isPageOnResume) {
                        if (isPaySuccess == true) {
                            // The server is queried only after the pay SDK reports success; a
                            // response without success == 1 is retried on the next iteration.
                            val result = feedRepository.checkOrderStatus(it)
                            LOG.D(TAG, "startPollingOrderStatus orderId=${it.order_id} status=${result}")
                            withContext(Dispatchers.Main) {

                                // Shows the order-type toast and refreshes privileges, then posts
                                // the caller's callback and the reset to the UI thread.
                                if (result?.success == 1) {
                                    paySuccess(it.orderType)

                                    HandlerUtil.runOnUiThread {
                                        paySuccess?.invoke()
                                        resetPayFlag(this)
                                    }
                                }
                            }
                        } else if (isPaySuccess == false) {

                            // The failure path never asks the server; it shows the SDK reason and
                            // reports the trace, sending empty strings when the code or reason is
                            // null.
                            ToastUtil.centerShow("支付失败：$payFailReason")
                            // 上报kocPay支付失败埋点
                            val kocPayTechTrace = KocPayTechTrace(payFailCode ?: "", payFailReason ?: "")
                            kocPayTechTrace.report()
                            resetPayFlag(this)
                        }
                    }
                    // On the last iteration the lock is released even if nothing was confirmed, so
                    // paySuccess is never called for a late confirmation.
                    if (count == 4) {
                        withContext(Dispatchers.Main) {
                            LOG.D(TAG, "轮询达到最大次数，释放支付状态锁")
                            resetPayFlag(this)
                        }
                    }
                    // 等待1秒
                    delay(1000)
                    LOG.D(TAG, "startPollingOrderStatus count=$count")
                    count++

                }
            }
        } ?: run {
            isHandlingOrderAndPay = false
        }
    }

    /**
     * 重置标志位
     */
    private fun resetPayFlag(coroutineScope: CoroutineScope) {
        // Callers pass the coroutine scope they are running in, which ends that work.
        coroutineScope.cancel()
        // With isPaySuccess null, later iterations take neither branch.
        isPaySuccess = null
        orderBean = null
        isHandlingOrderAndPay = false

    }

    /**
     * Set on every call that passes the guard, even when feedModeItemBean turns out to be null.
     */
    var paySuccess: (() -> Unit)? = null

    /**
     * 下单支付
     */
    fun handleOrderAndPay(
        feedModeItemBean: FeedModeItemBean?,
        orderOrigin: String,
        gearId: String? = null,
        /**
         * 支付成功的回调
         */
        paySuccess: (() -> Unit)? = null
    ) {
        // The guard stops double taps from creating two orders while a flow is still active.
        if (isHandlingOrderAndPay) {
            LOG.D(TAG, "【handleOrderAndPay】支付流程已在进行中，忽略重复请求")
            ToastUtil.centerShow("支付处理中，请稍候")
            return
        }
        this.paySuccess = paySuccess
        // A null item does nothing, and the lock stays released.
        feedModeItemBean?.let {
            isHandlingOrderAndPay = true
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    // Runs on IO; a null result is handled on the main thread below by releasing
                    // the lock.
                    orderBean = feedRepository.postOrderAndPay(
                        "",
                        "alipay",
                        feedModeItemBean,
                        orderOrigin,
                        gearId
                    )

                    // Switches to the main thread because the pay call needs the top activity.
                    withContext(Dispatchers.Main) {
                        val order = orderBean
                        if (order == null) {
                            isHandlingOrderAndPay = false
                            return@withContext
                        }
                        LOG.D(TAG, "【handleOrderAndPay】【feed】【$orderBean】")
                        PayService.payOrder(
                            getActivity(), order,
                            {
                                // The SDK result is only marked here; the server check in the
                                // polling loop confirms it.
                                isPaySuccess = true
                                LOG.D(TAG, "【handleOrderAndPay】isPaySuccess【$isPaySuccess】")
                                startPollingOrderStatus() // 启动状态轮询
                            },
                            { code, msg ->
                                isPaySuccess = false
                                this@UnsubscribeUserDialogViewModel.payFailCode = code
                                this@UnsubscribeUserDialogViewModel.payFailReason = msg
                                LOG.D(
                                    TAG,
                                    "【handleOrderAndPay】isPaySuccess【$isPaySuccess】payFailReason【$payFailReason】payFailCode【$payFailCode】"
                                )
                                startPollingOrderStatus() // 启动状态轮询
                            },
                        )
                    }
                } catch (e: Exception) {
                    // An exception from the order request or the pay call is logged, and the lock
                    // is released on the main thread so the user can retry.
                    LOG.D(TAG, "【handleOrderAndPay】异常：${e.message}")
                    withContext(Dispatchers.Main) {
                        // 在主线程处理错误，如显示Toast
                        ToastUtil.centerShow("支付请求失败，请稍后重试")
                        isHandlingOrderAndPay = false
                    }
                }
            }
        }
    }

    fun onPause() {
        // Stops the polling loop from acting while the page is in the background.
        isPageOnResume = false
    }

    fun onResume() {
        isPageOnResume = true
    }

    /**
     * 订单成功处理
     */
    fun paySuccess(orderType: OrderType) {
        // VIP, RECHARGE and ALLBUY show a toast; other types show nothing, but privileges are
        // still refreshed.
        when (orderType) {
            OrderType.VIP -> {
                ToastUtil.centerShow("会员开通成功")
            }

            OrderType.RECHARGE -> {
                ToastUtil.centerShow("充值成功")
            }

            OrderType.ALLBUY -> {
                ToastUtil.centerShow("充值成功")
            }

            else -> {

            }
        }

        // 刷新权益信息
        IMine.insOrNull()?.apply {
            // Skipped when IMine.insOrNull() returns null.
            updatePrivilegeInfo()
        }
    }

}

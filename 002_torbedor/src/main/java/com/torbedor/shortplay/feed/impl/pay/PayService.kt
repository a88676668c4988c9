package com.torbedor.shortplay.feed.impl.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean

/** Pays the server's orders through the billing service. */
object PayService {

    /** The pay channels an order can name in its type. */
    enum class PayType(val type: String) {
        WECHAT("wechat"),
        SIGN_ALIPAY("sign_alipay"),
        ALIPAY("alipay"),
    }

    /** Pays [orderBean] from [activity]; the billing answer reaches [onPaySuccess] or [onPayFailed] (code, reason). */
    fun payOrder(
        activity: Activity,
        orderBean: OrderBean,
        onPaySuccess: () -> Unit,
        onPayFailed: (String, String) -> Unit,
    ) {
        val orderInfo = "order_id=${orderBean.order_id.orEmpty()}&pay_order_id=${orderBean.pay_order_id.orEmpty()}"
        val result = PayTask(activity).payV2(orderInfo, true)
        val status = result["resultStatus"].orEmpty()
        if (status == "9000") onPaySuccess() else onPayFailed(status, result["memo"].orEmpty())
    }
}

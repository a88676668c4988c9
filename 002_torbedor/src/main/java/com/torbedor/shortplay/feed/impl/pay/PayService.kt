package com.torbedor.shortplay.feed.impl.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torbedor.app.shortvideo.provider.AdCfgProvider
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean

/** Pays the server's orders through the billing service: WeChat Pay for "wechat" orders, Alipay for the others. */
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
        if (orderBean.type == PayType.WECHAT.type) {
            payByWechat(activity, orderBean, onPayFailed)
            return
        }
        val orderInfo = "order_id=${orderBean.order_id.orEmpty()}&pay_order_id=${orderBean.pay_order_id.orEmpty()}"
        val result = PayTask(activity).payV2(orderInfo, true)
        val status = result["resultStatus"].orEmpty()
        if (status == "9000") onPaySuccess() else onPayFailed(status, result["memo"].orEmpty())
    }

    /**
     * Hands the order to the WeChat app. Its answer comes back to the app's WeChat pay entry, which
     * this app has not; so only a request WeChat cannot take is answered here, as a failure.
     */
    private fun payByWechat(activity: Activity, orderBean: OrderBean, onPayFailed: (String, String) -> Unit) {
        val appId = AdCfgProvider.AdCfgProviderImpl.getWxAppId()
        val api = WXAPIFactory.createWXAPI(activity, appId, true)
        if (!api.isWXAppInstalled) {
            onPayFailed("wx_not_installed", "未安装微信")
            return
        }
        val req = PayReq().apply {
            this.appId = appId
            prepayId = orderBean.pay_order_id.orEmpty()
            packageValue = "Sign=WXPay"
            nonceStr = orderBean.order_id.orEmpty()
            timeStamp = (System.currentTimeMillis() / 1000).toString()
        }
        if (!api.sendReq(req)) onPayFailed("wx_send_failed", "微信支付调起失败")
    }
}

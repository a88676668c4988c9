package com.torbedor.shortplay.feed.impl.viewmodel.repository

import com.google.gson.JsonElement
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.Method
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.api.bean.UnsubscribeUserPayBean
import com.torbedor.shortplay.feed.impl.pay.OrderType
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.player.bean.OrderStatusBean
import com.torbedor.shortplay.feed.impl.player.bean.PrivilegeBean
import com.torbedor.shortplay.feed.impl.player.bean.RechargeBean
import com.torbedor.shortplay.feed.impl.player.bean.toOrderType

/** The checkout: what a play offers, orders and their state. Orders are paid through the billing service. */
object CheckOutRepository {

    const val URL_CHECKOUT = "/trade/serial/fee/pay/checkout"
    const val URL_UNLOCK_INFO = "/trade/serial/fee/pay/unlock_info"
    const val URL_UNSUBSCRIBE_POP = "/trade/serial/fee/pay/unsubscribe_pop"
    const val URL_RECHARGE_TIPS = "/trade/serial/fee/pay/recharge_tips"
    const val URL_ALIAS = "/trade/serial/fee/pay/alias"
    const val URL_ORDER_CREATE = "/trade/order/create"
    const val URL_ORDER_STATUS = "/trade/order/status"

    /** The name of a VIP card by its period unit. */
    val VIP_CARD_MAP: Map<String?, String> = mapOf(
        "day" to "天卡",
        "week" to "周卡",
        "month" to "月卡",
        "quarter" to "季卡",
        "year" to "年卡",
    )

    /** Pay channel names by pay type, once fetched. */
    @Volatile
    var alias: Map<String, String>? = null
        private set

    /** The checkout of play [playId]: products, retention, unlock style; null when the server refuses. */
    suspend fun getCheckOutInfo(playId: String): FeedModeBean? =
        requestOrNull<FeedModeBean>(URL_CHECKOUT, Method.GET, userParams("play_id" to playId))

    /** The video-unlock offer of play [playId]; null when the play has none or the server refuses. */
    suspend fun getUnlockInfo(playId: String): FeedModeBean? =
        requestOrNull<FeedModeBean>(URL_UNLOCK_INFO, Method.GET, userParams("play_id" to playId))

    /** The offer shown to a user who ended an automatic renewal; null when there is none. */
    suspend fun getUnsubscribeUserDialogData(): UnsubscribeUserPayBean? =
        request<UnsubscribeUserPayBean>(URL_UNSUBSCRIBE_POP, Method.GET, userParams())

    /** The recharge notes, a JSON array of lines. */
    suspend fun getRechargeTips(): String? =
        request<JsonElement>(URL_RECHARGE_TIPS, Method.GET, userParams())?.toString()

    /** Fetches the pay channel names once. */
    suspend fun getAlias(): Map<String, String>? {
        alias?.let { return it }
        return request<Map<String, String>>(URL_ALIAS, Method.GET, userParams()).also { alias = it }
    }

    /** Orders the product [feedModeItemBean] of the checkout. */
    suspend fun postOrder(
        playId: String,
        feedModeBean: FeedModeBean,
        feedModeItemBean: FeedModeItemBean,
        orderOrigin: String,
        payType: String?,
        onPayFailed: (String, String) -> Unit,
    ): OrderBean? {
        val amount = feedModeItemBean.amount
        val gears = feedModeItemBean.gears
        return createOrder(
            playId, feedModeItemBean.toOrderType(), amount?.product_id ?: gears?.product_id,
            gears?.amount, orderOrigin, payType, feedModeBean.id, onPayFailed,
        )
    }

    /** Orders coins (or the whole play) offered by the checkout's retention. */
    suspend fun postOrder(
        playId: String,
        feedModeBean: FeedModeBean,
        rechargeBean: RechargeBean,
        orderOrigin: String,
        payType: String?,
        checkoutType: String,
        onPayFailed: (String, String) -> Unit,
    ): OrderBean? {
        val type = if (rechargeBean.gear_type == "complete_collection_purchase") "purchase" else "recharge"
        return createOrder(
            playId, type, rechargeBean.product_id, rechargeBean.amount, orderOrigin, payType,
            checkoutType.ifEmpty { feedModeBean.id }, onPayFailed,
        )
    }

    /** Orders a VIP card offered by the checkout's retention. */
    suspend fun postOrder(
        playId: String,
        feedModeBean: FeedModeBean,
        privilegeBean: PrivilegeBean,
        orderOrigin: String,
        payType: String?,
        checkoutType: String,
        onPayFailed: (String, String) -> Unit,
    ): OrderBean? = createOrder(
        playId, "vip", privilegeBean.product_id, null, orderOrigin, payType,
        checkoutType.ifEmpty { feedModeBean.id }, onPayFailed,
    )

    /** Whether [orderBean] is paid; a failed query reaches [onPayFailed] and gives null. */
    suspend fun checkOrderStatus(orderBean: OrderBean, onPayFailed: (String, String) -> Unit): OrderStatusBean? =
        try {
            orderStatus(orderBean)
        } catch (e: HttpException) {
            onPayFailed(e.code.toString(), e.message.orEmpty())
            null
        }

    internal suspend fun orderStatus(orderBean: OrderBean): OrderStatusBean? =
        request<OrderStatusBean>(URL_ORDER_STATUS, Method.GET, userParams("order_id" to orderBean.order_id))

    /**
     * Creates an order of [type] ("vip", "recharge" or "purchase"); the server's refusal reaches
     * [onPayFailed] and gives null.
     */
    internal suspend fun createOrder(
        playId: String,
        type: String,
        productId: String?,
        coins: Int?,
        orderOrigin: String,
        payType: String?,
        cashierId: String?,
        onPayFailed: (String, String) -> Unit = { _, _ -> },
    ): OrderBean? = try {
        request<OrderBean>(
            URL_ORDER_CREATE, Method.POST,
            userParams(
                "order_type" to type,
                "product_id" to productId,
                "amount" to coins?.takeIf { it > 0 },
                "play_id" to playId.ifEmpty { null },
                "order_origin" to orderOrigin,
                "pay_type" to payType,
                "cashier_id" to cashierId,
            ),
        )?.apply {
            orderType = when (type) {
                "vip" -> OrderType.VIP
                "purchase" -> OrderType.ALLBUY
                else -> OrderType.RECHARGE
            }
        }
    } catch (e: HttpException) {
        onPayFailed(e.code.toString(), e.message.orEmpty())
        null
    }
}

package com.torbedor.shortplay.feed.impl.viewmodel.repository

import com.google.gson.annotations.SerializedName
import com.torbedor.app.net.api.Method
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.shortplay.feed.api.bean.AmountModeBean
import com.torbedor.shortplay.feed.api.bean.FeedModeItemBean
import com.torbedor.shortplay.feed.api.bean.UnsubscribeUserPayBean
import com.torbedor.shortplay.feed.impl.player.bean.FeedModeBean
import com.torbedor.shortplay.feed.impl.player.bean.OrderBean
import com.torbedor.shortplay.feed.impl.player.bean.OrderStatusBean
import com.torbedor.shortplay.feed.impl.player.bean.PlayEndRecommendBean
import com.torbedor.shortplay.feed.impl.player.bean.toOrderType
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoPageData

/**
 * Videos and plays from the server. [path] is where the list requests go: the episode list by
 * default, a recommendation list for the feed and the play-end recommendation.
 */
open class FeedRepository(private val path: String = EPISODE_LIST_PATH) {

    companion object {
        const val EPISODE_LIST_PATH = "/video/client/short_play/episode_list"
    }

    /** One page of a video list and where the next page starts. */
    private class VideoPage(
        val list: List<VideoModel>? = null,
        val cursor: Long = 0,
    )

    /** A feed page at [path]: the videos and the cursor of the next page. */
    suspend fun getVideoItemsWithCursor(params: Map<String, String>): Pair<List<VideoModel>, Long>? {
        val page = requestVideos<VideoPage>(path, Method.GET, userParams().apply { putAll(params) })
            ?: return null
        return Pair(page.list.orEmpty(), page.cursor)
    }

    /** The play's episodes `start_id..end_id` of [query] (`play_id`, `start_id`, `end_id`). */
    suspend fun getEpisodesVideoItems(query: HashMap<String, String>, chainId: String?): PlayInfoPageData? {
        val params = userParams().apply {
            putAll(query)
            if (!chainId.isNullOrEmpty()) put("chain_id", chainId)
        }
        return requestVideos<PlayInfoPageData>(path, Method.GET, params)
    }

    /** Episode [order] of play [playId]. */
    suspend fun getEpisodesVideoItem(playId: String, order: Int): VideoModel? {
        val query = hashMapOf(
            "play_id" to playId,
            "start_id" to order.toString(),
            "end_id" to order.toString(),
        )
        return getEpisodesVideoItems(query, null)?.videos
            ?.firstOrNull { it.collectionInfo?.order == order }
    }

    /** What a purchase left: the episodes bought and the coins remaining. */
    class BuyResult(
        @SerializedName("episode_ids") val episodeIds: List<Int>? = null,
        @SerializedName("total_amount") val totalAmount: Int = 0,
    )

    /**
     * Buys the episodes [ids] of play [playId] with coins; [price] is what the app shows for them.
     * The server's refusal comes as an HttpException with its code (too few coins, price changed,
     * already bought, …).
     */
    suspend fun buyEpisodes(url: String, playId: String, price: Int, ids: ArrayList<Int>): BuyResult? =
        request<BuyResult>(
            url, Method.POST,
            userParams("play_id" to playId, "price" to price, "episode_ids" to ids.joinToString(",")),
        )

    /** Whether [order] is paid. */
    suspend fun checkOrderStatus(order: OrderBean): OrderStatusBean? = CheckOutRepository.orderStatus(order)

    /** Orders the VIP card [amount] for play [playId]. */
    suspend fun postVipOrder(playId: String, amount: AmountModeBean, orderOrigin: String): OrderBean? =
        CheckOutRepository.createOrder(playId, "vip", amount.product_id, null, orderOrigin, null, null)

    /** Orders the product [item] to be paid through [payType]. */
    suspend fun postOrderAndPay(
        playId: String,
        payType: String,
        item: FeedModeItemBean,
        orderOrigin: String,
        cashierId: String?,
    ): OrderBean? = CheckOutRepository.createOrder(
        playId, item.toOrderType(), item.amount?.product_id ?: item.gears?.product_id,
        item.gears?.amount, orderOrigin, payType, cashierId,
    )

    /** The checkout of play [playId] (its KOC gear among the products). */
    suspend fun getFeeModeInfo(playId: String): FeedModeBean? = CheckOutRepository.getCheckOutInfo(playId)

    /** The offer shown to a user who ended an automatic renewal. */
    suspend fun getUnsubscribeUserDialogData(): UnsubscribeUserPayBean? =
        CheckOutRepository.getUnsubscribeUserDialogData()

    /** Plays to recommend at [path] (the play-end recommendation). */
    suspend fun getRecommendData(params: MutableMap<String, String>): PlayEndRecommendBean? =
        request<PlayEndRecommendBean>(path, Method.GET, userParams().apply { putAll(params) })
}

/** The episode list of the episodes player. */
class EpisodesRepository : FeedRepository()

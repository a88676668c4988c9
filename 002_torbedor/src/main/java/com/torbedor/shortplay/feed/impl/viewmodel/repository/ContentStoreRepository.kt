package com.torbedor.shortplay.feed.impl.viewmodel.repository

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.torbedor.app.net.api.Method
import com.torbedor.shortplay.feed.impl.player.bean.content.CusChannelModel
import com.torbedor.shortplay.feed.impl.player.bean.content.CusContentStore
import com.torbedor.shortplay.feed.impl.player.bean.content.RankingChannelItemModel
import com.torbedor.shortplay.feed.impl.player.bean.content.RankingContentStore
import com.torbedor.shortplay.search.api.bean.HostWordItem

/** The theater's channels and pages, its hot search words, and the hot ranking's lists. */
object ContentStoreRepository {
    const val URL_CHANNEL_LIST = "/bookstore/theater/channel/list"
    const val URL_CHANNEL_CONTENT = "/bookstore/theater/channel/content"
    const val URL_RED_DOT_CLICK = "/bookstore/theater/red_dot/click"
    const val URL_HOT_WORDS = "/search/hot_words"
    const val URL_RANK_TABS = "/bookstore/rank/tabs"
    const val URL_RANK_LIST = "/bookstore/rank/list"

    private val gson = Gson()

    /** The beans carry fastjson names too; the answers are read with Gson, by the same names. */
    private suspend inline fun <reified T> get(path: String, vararg params: Pair<String, Any?>): T? =
        request<JsonElement>(path, Method.GET, userParams(*params))
            ?.let { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }

    /** The channels of the theater named [navKey]. */
    suspend fun getChannels(navKey: String): CusChannelModel? = get(URL_CHANNEL_LIST, "nav_key" to navKey)

    /** The page of channel [channelKey]. */
    suspend fun getChannelContent(channelKey: String): CusContentStore? =
        get(URL_CHANNEL_CONTENT, "channel_key" to channelKey)

    suspend fun getHotWords(): List<HostWordItem> = get<List<HostWordItem>>(URL_HOT_WORDS).orEmpty()

    /** The lists of ranking [rankType] ("hot", …). */
    suspend fun getRankTabs(rankType: String): List<RankingChannelItemModel?> =
        get<List<RankingChannelItemModel?>>(URL_RANK_TABS, "rank_type" to rankType).orEmpty()

    /** The plays of list [listId] of ranking [rankType], best first. */
    suspend fun getRankList(rankType: String, listId: String): RankingContentStore? =
        get(URL_RANK_LIST, "rank_type" to rankType, "list_id" to listId)
}

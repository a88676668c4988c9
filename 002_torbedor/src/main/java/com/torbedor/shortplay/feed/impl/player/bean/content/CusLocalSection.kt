/*
 * Holds one feed section as parsed from JSON: its identifiers and type codes, display text, an
 * optional "more" link with its title, and the CusLocalShortPlay items and ResourceStrategy
 * entries it carries.
 */
package com.torbedor.shortplay.feed.impl.player.bean.content

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

/**
 * Each field is bound to the same snake_case key for both Gson and fastjson, so either parser maps
 * it the same way. Only shortPlayerList, resourceStrategyList and chainId are var, so only they
 * can be replaced after parsing. When constructor defaults apply, contentType falls back to -1 and
 * the two flags to false.
 */
data class CusLocalSection(
    @SerializedName("id")
    @JSONField(name = "id")
    val id: String? = "",

    @SerializedName("resource_type")
    @JSONField(name = "resource_type")
    val resourceType: String? = "",

    @SerializedName("origin_type")
    @JSONField(name = "origin_type")
    val originType: Int? = 0,

    @SerializedName("component_type")
    @JSONField(name = "component_type")
    val componentType: String? = "",

    @SerializedName("content_type")
    @JSONField(name = "content_type")
    val contentType: Int = -1,

    @SerializedName("title")
    @JSONField(name = "title")
    val title: String? = "",

    @SerializedName("desc")
    @JSONField(name = "desc")
    val desc: String? = "",

    @SerializedName("show_more")
    @JSONField(name = "show_more")
    val showMore: Boolean = false,

    @SerializedName("more_url")
    @JSONField(name = "more_url")
    val moreUrl: String? = "",

    @SerializedName("more_title")
    @JSONField(name = "more_title")
    val moreTitle: String? = "",

    @SerializedName("is_history_show")
    @JSONField(name = "is_history_show")
    val isHistoryShow: Boolean = false,

    @SerializedName("show_info")
    @JSONField(name = "show_info")
    val showInfo: String? = "",

    @SerializedName("short_plays")
    @JSONField(name = "short_plays")
    var shortPlayerList: List<CusLocalShortPlay> = emptyList(),

    @SerializedName("resource_strategy")
    @JSONField(name = "resource_strategy")
    var resourceStrategyList: List<ResourceStrategy>? = emptyList(),

    @SerializedName("chain_id")
    @JSONField(name = "chain_id")
    var chainId: String? = "",
)

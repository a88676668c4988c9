/*
 * Channel list payload, read from snake_case JSON keys by both Gson and fastjson; items in the
 * list may be null and theater info is optional.
 */
package com.torbedor.shortplay.feed.impl.player.bean.content

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

data class CusChannelModel(
    @SerializedName("preference_key")
    @JSONField(name = "preference_key")
    val preferenceKey: String?,
    @SerializedName("list")
    @JSONField(name = "list")
    val list: List<CusChannelItemModel?>?,
    @SerializedName("theater_info")
    @JSONField(name = "theater_info")
    var theaterInfo: TheaterInfo? = null,
)

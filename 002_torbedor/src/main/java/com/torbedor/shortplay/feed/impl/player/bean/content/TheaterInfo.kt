/*
 * Holds theater channel data parsed from JSON, where each property carries matching fastjson and
 * Gson annotations so that either library maps the same snake_case key.
 */
package com.torbedor.shortplay.feed.impl.player.bean.content

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key missing from the JSON leaves its field null, and the
 * class gains a no-argument constructor.
 */
data class TheaterInfo(
        @JSONField(name = "display")
        @SerializedName(value= "display")
        var display: String? = null,

        @JSONField(name = "channel_key")
        @SerializedName(value= "channel_key")
        var channelKey: String? = null,

        @JSONField(name = "tab_short_play_ids")
        @SerializedName(value= "tab_short_play_ids")
        var tabShortPlayIds: String? = null,

        @JSONField(name = "channel_short_play_ids")
        @SerializedName(value= "channel_short_play_ids")
        var channelShortPlayIds: String? = null,
)

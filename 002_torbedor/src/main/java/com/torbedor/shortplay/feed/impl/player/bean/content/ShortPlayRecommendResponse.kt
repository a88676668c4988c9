/*
 * Carries a Gson-parsed recommendation response: an app id, a user name and a list of
 * PlayInfoResponseBean plays, all nullable and defaulting to null.
 */
package com.torbedor.shortplay.feed.impl.player.bean.content

import com.google.gson.annotations.SerializedName
import com.torbedor.shortplay.feed.impl.player.bean.PlayInfoResponseBean

data class ShortPlayRecommendResponse(
    @SerializedName("app_id")
    val appId: String? = null,

    @SerializedName("user_name")
    val userName: String? = null,

    @SerializedName("short_play_list")
    val shortPlayList: List<PlayInfoResponseBean>? = null
)

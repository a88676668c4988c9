package com.torbedor.shortplay.feed.impl.player.bean.content

import com.google.gson.annotations.SerializedName

/** A list of a ranking (e.g. the hot list's "全部") as the server sends it. */
data class RankingChannelItemModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") var name: String? = null,
)

/** The plays of one ranking list, best first. */
data class RankingContentStore(
    @SerializedName("section") var section: List<RankingShortPlay?>? = null,
)

data class RankingShortPlay(
    @SerializedName("id") var id: String = "",
    @SerializedName("name") var name: String? = null,
    @SerializedName("target_count") var targetCount: Int = 0,
    @SerializedName("cover_url") var coverUrl: String? = null,
    @SerializedName("movie_clips_url_h264") var movieClipsUrlH264: String? = null,
    @SerializedName("movie_clips_url_h265") var movieClipsUrlH265: String? = null,
    @SerializedName("collect_count") var collectCount: Int = 0,
    @SerializedName("collected") var collected: Boolean = false,
    @SerializedName("favored") var favored: Boolean = false,
    @SerializedName("favor_count") var favorCount: Int = 0,
    @SerializedName("introduce") var introduce: String? = null,
    @SerializedName("content_tag") var contentTag: List<RankingLocalTag>? = null,
    @SerializedName("play_count") var playCount: String? = null,
    /** The episode the ranking points at; a tap opens it unless the user is further on. */
    @SerializedName("episode_order") var episodeOrder: Int? = null,
)

data class RankingLocalTag(
    @SerializedName("tag") var tag: String? = null,
)

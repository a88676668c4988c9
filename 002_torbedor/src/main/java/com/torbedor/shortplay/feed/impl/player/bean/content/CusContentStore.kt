/*
 * Models one theater channel page as the server sends it, readable by either Gson or fastjson.
 * Each field carries both annotations with the same wire name, so the two parsers map it alike. A
 * page holds a list of sections, and both the list and its entries may be null. Plays carry
 * counts, cover and clip URLs for H.264 and H.265, their introduction and a list of tags.
 * ResourceStrategy pairs a position in a section with a strategy typed only as Any?, so its shape
 * is left to whoever reads it.
 */
package com.torbedor.shortplay.feed.impl.player.bean.content

import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.annotations.SerializedName

/** One theater channel's page as the server sends it. */
data class CusContentStore(
    @SerializedName("section") @JSONField(name = "section") var section: List<CusLocalSection?>? = null,
)

/** A play in a theater section. */
data class CusLocalShortPlay(
    @SerializedName("id") @JSONField(name = "id") var id: String = "",
    @SerializedName("short_play_name") @JSONField(name = "short_play_name") var shortPlayName: String? = null,
    @SerializedName("current_count") @JSONField(name = "current_count") var currentCount: Int = 0,
    @SerializedName("target_count") @JSONField(name = "target_count") var targetCount: Int = 0,
    @SerializedName("cover_url") @JSONField(name = "cover_url") var coverUrl: String? = null,
    @SerializedName("complete_status") @JSONField(name = "complete_status") var completeStatus: Int = 0,
    @SerializedName("movie_clips_cover") @JSONField(name = "movie_clips_cover") var movieClipsCover: String? = null,
    @SerializedName("movie_clips_url_h264") @JSONField(name = "movie_clips_url_h264") var movieClipsUrlH264: String? = null,
    @SerializedName("movie_clips_url_h265") @JSONField(name = "movie_clips_url_h265") var movieClipsUrlH265: String? = null,
    @SerializedName("first_chapter_url") @JSONField(name = "first_chapter_url") var firstChapterUrl: String? = null,
    @SerializedName("collect_count") @JSONField(name = "collect_count") var collectCount: Int = 0,
    @SerializedName("favor_count") @JSONField(name = "favor_count") var favorCount: Int = 0,
    @SerializedName("favored") @JSONField(name = "favored") var favored: Boolean = false,
    @SerializedName("collected") @JSONField(name = "collected") var collected: Boolean = false,
    @SerializedName("introduce") @JSONField(name = "introduce") var introduce: String? = null,
    @SerializedName("content_tag") @JSONField(name = "content_tag") var contentTag: List<CusLocalTag>? = null,
    @SerializedName("chain_id") @JSONField(name = "chain_id") var chainId: String? = null,
)

/**
 * One entry of a play's contentTag list, wrapping a single tag string that stays null when the
 * server leaves it out.
 */
data class CusLocalTag(
    @SerializedName("tag") @JSONField(name = "tag") var tag: String? = null,
)

/** What the operation strategy at play [location] (1-based) of a section is. */
data class ResourceStrategy(
    @SerializedName("location") @JSONField(name = "location") var location: Int = 0,
    @SerializedName("strategy") @JSONField(name = "strategy") var strategy: Any? = null,
)

/*
 * Models a list of recommended items whose fields fastjson maps from snake_case JSON keys through
 * JSONField names, and is typed as a VodItem so it can be passed wherever a VodItem is expected.
 */
package com.torbedor.shortplay.feed.impl.player.bean

import com.alibaba.fastjson.annotation.JSONField
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.base.bean.SectionTagInfo

class PlayEndRecommendBean : VodItem {
    /**
     * This is filled from the JSON key "list" and stays null when that key is absent.
     */
    @JSONField(name = "list")
    var list: List<RecommendBean>? = null

    /**
     * This property is read-only and delegated, so deserialization cannot set it, and its value
     * comes from VodItem.uuid().
     */
    override val uuid: String by VodItem.uuid()

    /**
     * Each entry's counts and texts are nullable, so a missing key leaves null rather than zero.
     */
    class RecommendBean {
        @JSONField(name = "collect_count")
        var collectCount: Int? = null

        @JSONField(name = "cover_url")
        var coverUrl: String? = null

        @JSONField(name = "episode_cover")
        var episodeCover: String? = null

        @JSONField(name = "episode_id")
        var episodeId: Int? = null

        @JSONField(name = "episode_name")
        var episodeName: String? = null

        @JSONField(name = "episode_order")
        var episodeOrder: Int? = null

        @JSONField(name = "favor_count")
        var favorCount: Int? = null

        @JSONField(name = "id")
        var id: Int? = null

        @JSONField(name = "introduce")
        var introduce: String? = null

        @JSONField(name = "name")
        var name: String? = null

        @JSONField(name = "play_count")
        var playCount: Int? = null

        @JSONField(name = "section_tag_info")
        var sectionTagInfo: SectionTagInfo? = null

        @JSONField(name = "target_count")
        var targetCount: Int? = null

        // Unlike the other fields, chainId is non-null with an empty default.
        @JSONField(name = "chain_id")
        var chainId: String = ""
    }
}

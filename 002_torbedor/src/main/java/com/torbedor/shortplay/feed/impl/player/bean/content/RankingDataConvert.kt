/*
 * Converts ranking API models into the content store's local models. convertChannelModel turns
 * category tags into channel tabs. convertPlayModel wraps each ranking short play in its own
 * LocalSection, and the channel's extra picks the count label that play shows. div formats counts
 * in units of 10000.
 */
package com.torbedor.shortplay.feed.impl.player.bean.content

import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.contentstore.model.local.LocalSection
import com.torbedor.app.contentstore.model.local.LocalShortPlay
import com.torbedor.app.contentstore.model.local.LocalTag
import java.math.BigDecimal

object RankingDataConvert {

    /**
     * A null id or name becomes an empty string. extra is fixed to "hot", so channels built here
     * always take the "hot" branch in convertPlayCount.
     */
    private fun convertChannelItemModel(channelItemModel: RankingChannelItemModel): LocalChannelItemModel =
        LocalChannelItemModel(
            id = channelItemModel.id ?: "",
            name = channelItemModel.name ?: "",
            extra = "hot",
        )

    /**
     * Entries with a null tag are dropped, so the result can be shorter than the input.
     */
    private fun convertContentTag(cusLocalTag: List<RankingLocalTag>): List<LocalTag> {
        val localTags = mutableListOf<LocalTag>()

        cusLocalTag.forEach { cusTag ->
            cusTag.tag?.let { tagLabel ->
                localTags.add(LocalTag(tagLabel))
            }
        }
        return localTags
    }

    /**
     * targetCount fills both of the first two numeric positions, and the source object is kept as
     * relativeItemShortPlay. Missing text and URLs become empty strings.
     */
    private fun convertShortPlay(channelItemModel: LocalChannelItemModel, rankingShortPlay: RankingShortPlay): LocalShortPlay =
        LocalShortPlay(
            rankingShortPlay.id,
            rankingShortPlay.name ?: "",
            rankingShortPlay.targetCount,
            rankingShortPlay.targetCount,
            rankingShortPlay.coverUrl ?: "",
            videoUrl = rankingShortPlay.movieClipsUrlH264 ?: "",
            videoUrlH265 = rankingShortPlay.movieClipsUrlH265 ?: "",
            collectCount = rankingShortPlay.collectCount,
            collected = rankingShortPlay.collected,
            favored = rankingShortPlay.favored,
            favorCount = rankingShortPlay.favorCount,
            introduce = rankingShortPlay.introduce ?: "",
            contentTags = convertContentTag(rankingShortPlay.contentTag ?: emptyList()),
            channelItemModel = channelItemModel,
            relativeItemShortPlay = rankingShortPlay,
            playCount = convertPlayCount(channelItemModel, rankingShortPlay),
        )

    /**
     * "hot" and "new" share one label prefix and "soar" uses another, all built from playCount;
     * "collect" uses collectCount and needs it above zero. For example, collectCount 25000 under
     * "collect" gives that prefix plus "2.5万". Any other extra, or an empty playCount, gives null.
     */
    private fun convertPlayCount(
        channelItemModel: LocalChannelItemModel,
        rankingShortPlay: RankingShortPlay
    ): String? =
        when (channelItemModel.extra.toString()) {
            "hot" -> if (rankingShortPlay.playCount.isNullOrEmpty()) null else "热力值${div(rankingShortPlay.playCount)}"
            "new" -> if (rankingShortPlay.playCount.isNullOrEmpty()) null else "热力值${div(rankingShortPlay.playCount)}"
            "soar" -> if (rankingShortPlay.playCount.isNullOrEmpty()) null else "巅峰值${div(rankingShortPlay.playCount)}"
            "collect" -> if (rankingShortPlay.collectCount > 0) "收藏数${div(rankingShortPlay.collectCount.toString())}" else null
            else -> null
        }

    /**
     * Divides by 10000 to the given scale with half-up rounding and appends 万, so "12346" gives
     * "1.2万". A null count yields "0.1万", and a non-numeric string throws
     * NumberFormatException.
     */
    fun div(playCount: String?, scale: Int = 1): String {
        if (playCount == null) return "0.1万"
        return "${BigDecimal(playCount).divide(BigDecimal("10000"), scale, BigDecimal.ROUND_HALF_UP).toDouble()}万"
    }

    fun convertPlayModel(
        channel: LocalChannelItemModel,
        content: RankingContentStore?,
    ): List<LocalSection> {
        val rankingSections = mutableListOf<LocalSection>()

        // A null content or section list yields an empty result. Null entries are skipped, each
        // remaining play gets a single-item section, and only the first 20 are returned, in source
        // order.
        content?.section?.let { sections ->
            sections.forEach { section ->
                val rankingShortPlay = section ?: return@forEach
                val shortPlays = listOf(convertShortPlay(channel, rankingShortPlay))
                val rankingSection = LocalSection(
                    shortPlays = shortPlays,
                )
                rankingSections.add(rankingSection)
            }
        }

            return rankingSections.take(20)
        }


    /**
     * Null input or null entries produce no tabs, and the remaining tags keep their order.
     */
    fun convertChannelModel(categoryTags: List<RankingChannelItemModel?>?): List<LocalChannelItemModel> {
        val rankingTabs = mutableListOf<LocalChannelItemModel>()

        categoryTags?.forEach { categoryTag ->
            val tag = categoryTag ?: return@forEach
            rankingTabs.add(convertChannelItemModel(tag))
        }
        return rankingTabs
    }

}

/*
 * Turns network content models into the local models the content store uses. Channel lists become
 * LocalChannelItemModel entries that keep their source object and can carry theater info in
 * extraMap. A store's sections are split into fixed-size groups of plays. Each play and group is
 * numbered and linked back to its channel, source data and section, and each play gets the
 * strategy for its position.
 */
package com.torbedor.shortplay.feed.impl.player.bean.content

import com.torbedor.app.contentstore.model.local.LocalChannelItemModel
import com.torbedor.app.contentstore.model.local.LocalSection
import com.torbedor.app.contentstore.model.local.LocalShortPlay
import com.torbedor.app.contentstore.model.local.LocalTag
import com.torbedor.shortplay.feed.impl.player.utils.getPositionNum
import com.torbedor.shortplay.feed.impl.player.utils.setPositionNum
import com.torbedor.shortplay.feed.impl.player.utils.setSection
import com.torbedor.shortplay.feed.impl.player.utils.setStrategy

object CusDataConvert {

    const val EXTRA_KEY_CHANNEL_KEY = "channel_key_for_red_dot"
    const val EXTRA_KEY_TAB_PLAY_IDS = "extra_key_tab_short_play_ids"
    const val EXTRA_KEY_CHANNEL_PLAY_IDS = "extra_key_channel_short_play_ids"

    /**
     * Keeps only entries whose tag text is non-null, in input order; an empty input gives an empty
     * list.
     */
    private fun convertContentTag(cusLocalTag: List<CusLocalTag>): List<LocalTag> {
        val list = arrayListOf<LocalTag>()
        cusLocalTag.forEach {
            val name = it.tag ?: return@forEach
            list.add(
                LocalTag(
                    name = name
                )
            )
        }
        return list
    }

    /**
     * Nullable text fields become empty strings, and the source object is kept as custImpModel so
     * callers can still reach fields the local model lacks.
     */
    private fun CusLocalShortPlay.toContentShortPlay(): LocalShortPlay {
        return LocalShortPlay(
            id = this.id,
            shortPlayName = this.shortPlayName.orEmpty(),
            currentCount = this.currentCount,
            targetCount = this.targetCount,
            coverUrl = this.coverUrl.orEmpty(),
            completeStatus = this.completeStatus,
            movieClipsCover = this.movieClipsCover.orEmpty(),
            movieClipsUrlH264 = this.movieClipsUrlH264.orEmpty(),
            movieClipsUrlH265 = this.movieClipsUrlH265.orEmpty(),
            firstChapterUrl = this.firstChapterUrl.orEmpty(),
            collectCount = this.collectCount,
            favorCount = this.favorCount,
            favored = this.favored,
            collected = this.collected,
            introduce = this.introduce.orEmpty(),
            custImpModel = this,
            tags = convertContentTag(this.contentTag.orEmpty()),
            chainId = this.chainId
        )
    }

    /**
     * Missing key, title, url, icon or category ids become empty values, and the original item is
     * kept as custImpModel.
     */
    fun convertChannelItemModel(channelItemModel: CusChannelItemModel): LocalChannelItemModel {
        val localChannelItemModel = LocalChannelItemModel(
            key = channelItemModel.key.orEmpty(),
            title = channelItemModel.title.orEmpty(),
            url = channelItemModel.url.orEmpty(),
            icon = channelItemModel.icon.orEmpty(),
            cateIds = channelItemModel.cateIds.orEmpty(),
            custImpModel = channelItemModel
        )
        return localChannelItemModel
    }

    /**
     * A null model or null list gives an empty list, and null items are skipped rather than
     * converted.
     */
    fun convertChannelModel(channelModel: CusChannelModel?): List<LocalChannelItemModel> {
        val list = arrayListOf<LocalChannelItemModel>()
        channelModel?.list?.forEach { model ->
            val nonNullModel = model ?: return@forEach
            list.add(convertChannelItemModel(nonNullModel))
        }
        return list
    }

    /**
     * Works like convertChannelModel, but also copies the theater info's channel key and both
     * play-id lists into every item's extraMap under the EXTRA_KEY constants. Null values are not
     * written, so readers must expect those keys to be absent.
     */
    fun convertChannelModelWithRedDot(channelModel: CusChannelModel?): List<LocalChannelItemModel> {
        val list = arrayListOf<LocalChannelItemModel>()
        val channelKey = channelModel?.theaterInfo?.channelKey
        val tabPlayIds = channelModel?.theaterInfo?.tabShortPlayIds
        val channelPlayIds = channelModel?.theaterInfo?.channelShortPlayIds
        channelModel?.list?.forEach { model ->
            val nonNullModel = model ?: return@forEach
            val localModel = convertChannelItemModel(nonNullModel)
            if (channelKey != null) localModel.extraMap[EXTRA_KEY_CHANNEL_KEY] = channelKey
            if (tabPlayIds != null) localModel.extraMap[EXTRA_KEY_TAB_PLAY_IDS] = tabPlayIds
            if (channelPlayIds != null) localModel.extraMap[EXTRA_KEY_CHANNEL_PLAY_IDS] = channelPlayIds
            list.add(localModel)
        }
        return list
    }

    /**
     * The as? cast returns null both when nothing is stored and when the stored value is of
     * another type.
     */
    fun LocalChannelItemModel.getParentChannel(): CusChannelItemModel? {
        return this.extraMap["parentChannel"] as? CusChannelItemModel
    }

    fun LocalChannelItemModel.setParentChannel(value: CusChannelItemModel?) {
        this.extraMap["parentChannel"] = value
    }

    /**
     * Each non-empty section yields one or more LocalSection groups, all sharing one position
     * number, sectionPosition plus positionNumOffset; a null section list gives an empty result.
     */
    fun CusContentStore.toContentSectionList(positionNumOffset: Int, channel: LocalChannelItemModel): List<LocalSection> {
        var sectionPosition = 1 // 从1开始，只计非空的section
        val list =
            this.section?.map { model ->
                val nonNullPlayerList = model?.shortPlayerList
                // A null or playless section produces nothing, and because it returns before the
                // counter step, it does not use up a section number.
                if (model == null || nonNullPlayerList.isNullOrEmpty()) return@map emptyList<LocalSection>()
                // Sets the group size per component type: billboard_1_N puts every play into one
                // group, billboard_1_6 takes seven, the two single types take one, and anything
                // else takes three.
                val singleSize = when (model.componentType) {
                    "billboard_1_ranking" -> 1
                    "billboard_1_N" -> nonNullPlayerList.size
                    "billboard_one_feed" -> 1
                    "billboard_1_6" -> 7
                    else -> 3
                }
                // If several entries share a location, associate keeps the last one.
                val position2Strategy =
                    model.resourceStrategyList?.associate { it.location to it.strategy }
                        ?: emptyMap()
                var playPosition = 1 // 从1开始，在同一section的各分组间连续计数
                // Partial windows are dropped, so plays that cannot fill a last group are lost.
                // With size 3 and eight plays, two groups are built and two plays are discarded;
                // billboard_1_6 with five plays builds no group at all.
                val sections = nonNullPlayerList.windowed(singleSize, singleSize, false)
                    .map { list ->
                        LocalSection(
                            id = model.id.orEmpty(),
                            resourceType = model.resourceType.orEmpty(),
                            componentType = model.componentType.orEmpty(),
                            contentType = model.contentType,
                            title = model.title.orEmpty(),
                            desc = model.desc.orEmpty(),
                            showMore = model.showMore,
                            moreUrl = model.moreUrl.orEmpty(),
                            moreTitle = model.moreTitle.orEmpty(),
                            historyShow = model.isHistoryShow,
                            showInfo = model.showInfo.orEmpty(),
                            shortPlayerList = list.map { cusItemEntity ->
                                cusItemEntity.toContentShortPlay().also {
                                    it.channel = channel
                                    it.sourceData = cusItemEntity
                                    it.extra = model.componentType
                                    // Numbering keeps running across the groups of one section, so
                                    // with size 3 the second group starts at 4.
                                    it.setPositionNum(playPosition)
                                    playPosition++
                                }
                            },
                        ).also { localSection ->
                            localSection.channel = channel
                            localSection.sourceData = model
                            // With an offset of 10, every group of the first non-empty section
                            // gets 11 and the next section's groups get 12.
                            localSection.setPositionNum(sectionPosition + positionNumOffset)
                            localSection.shortPlayerList.forEach { play ->
                                play.setSection(localSection)
                                // Strategies are keyed by location and looked up by the play's
                                // position number, so with groups of three, location 4 lands on
                                // the first play of the second group. Positions with no entry get
                                // null.
                                play.setStrategy(position2Strategy[play.getPositionNum()])
                            }
                        }
                    }
                if (sections.isNotEmpty()) sectionPosition++
                sections
            }
                ?.flatten()
                ?: emptyList()
        return list
    }

}

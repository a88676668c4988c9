package com.torbedor.app.contentstore.model.local

/**
 * One play card of a content store. [channel] is the channel it is listed under and [sourceData]
 * the server's own item; both may also be given at construction ([channelItemModel],
 * [relativeItemShortPlay]).
 */
class LocalShortPlay(
    val id: String,
    val shortPlayName: String,
    val currentCount: Int,
    val targetCount: Int,
    val coverUrl: String,
    val completeStatus: Int = 0,
    movieClipsCover: String = "",
    movieClipsUrlH264: String = "",
    movieClipsUrlH265: String = "",
    firstChapterUrl: String = "",
    val collectCount: Int = 0,
    val favorCount: Int = 0,
    val favored: Boolean = false,
    val collected: Boolean = false,
    val introduce: String = "",
    val custImpModel: Any? = null,
    tags: List<LocalTag> = emptyList(),
    val chainId: String? = null,
    videoUrl: String = "",
    videoUrlH265: String = "",
    contentTags: List<LocalTag> = emptyList(),
    channelItemModel: LocalChannelItemModel? = null,
    relativeItemShortPlay: Any? = null,
    val playCount: String? = null,
) {
    val tags: List<LocalTag> = tags.ifEmpty { contentTags }
    var channel: LocalChannelItemModel? = channelItemModel
    var sourceData: Any? = relativeItemShortPlay
    var extra: String? = null
    val extraMap: MutableMap<String, Any?> = mutableMapOf()
}

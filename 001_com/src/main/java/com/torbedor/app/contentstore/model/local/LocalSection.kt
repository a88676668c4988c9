/*
 * Plain holder for one block of a channel page. When a page is drawn, only title and
 * shortPlayerList are read.
 */
package com.torbedor.app.contentstore.model.local

/** A block of a channel's page: a [title] over its plays. */
class LocalSection(
    val id: String = "",
    val resourceType: String = "",
    val componentType: String = "",
    val contentType: Int = -1,
    val title: String = "",
    val desc: String = "",
    val showMore: Boolean = false,
    val moreUrl: String = "",
    val moreTitle: String = "",
    val historyShow: Boolean = false,
    val showInfo: String = "",
    val shortPlayerList: List<LocalShortPlay> = emptyList(),
) {
    /**
     * An untitled section built from plays alone, with every other field at its default.
     */
    constructor(shortPlays: List<LocalShortPlay>) : this(shortPlayerList = shortPlays)

    var channel: LocalChannelItemModel? = null
    var sourceData: Any? = null
    val extraMap: MutableMap<String, Any?> = mutableMapOf()
}

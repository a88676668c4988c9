package com.torbedor.app.contentstore.model.local

/**
 * One channel (tab) of a content store: its [key], the [title] on its tab, and the server's own
 * model in [custImpModel]. [extra] is a tag of the store that built it (the ranking's list type).
 */
class LocalChannelItemModel(
    val key: String = "",
    val title: String = "",
    val url: String = "",
    val icon: String = "",
    val cateIds: String = "",
    val custImpModel: Any? = null,
    val extra: Any? = null,
) {
    constructor(id: String, name: String, extra: Any?) : this(key = id, title = name, extra = extra)

    val extraMap: MutableMap<String, Any?> = mutableMapOf()
}

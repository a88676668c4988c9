package com.torbedor.app.contentstore.view.block

import com.torbedor.app.contentstore.model.local.LocalShortPlay
import kotlinx.coroutines.CoroutineScope

/** The event blocks of one content store view and the shared objects they use (by key). */
class EventBlockManager(val lifecycleScope: CoroutineScope) {
    private val blocks = ArrayList<EventBlock>()
    private val data = HashMap<String, Any>()

    fun putData(key: String, value: Any) {
        data[key] = value
    }

    fun getData(key: String): Any? = data[key]

    fun addBlock(block: EventBlock) {
        blocks.add(block)
    }

    fun exposureShortPlay(shortPlay: LocalShortPlay) = blocks.forEach { it.exposureShortPlay(shortPlay) }

    fun openShortPlayPage(shortPlay: LocalShortPlay) = blocks.forEach { it.openShortPlayPage(shortPlay) }

    companion object {
        /** The [IContentImageLoader] the cards load covers with. */
        const val KEY_IMAGE_LOADER = "KEY_IMAGE_LOADER"
    }
}

package com.torbedor.app.vod.scene.api

import java.util.UUID
import kotlin.properties.ReadOnlyProperty

/** An item of the short-video pager: an episode, a placeholder, an ad, a recommendation. */
interface VodItem {
    val uuid: String

    companion object {
        /** A delegate giving each item its own random id, made once on first read. */
        fun uuid(): ReadOnlyProperty<Any?, String> {
            var value: String? = null
            return ReadOnlyProperty { _, _ -> value ?: UUID.randomUUID().toString().also { value = it } }
        }
    }
}

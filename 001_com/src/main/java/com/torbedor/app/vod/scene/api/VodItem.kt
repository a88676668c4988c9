package com.torbedor.app.vod.scene.api

import java.util.UUID
import kotlin.properties.ReadOnlyProperty

/** An item of a player list; [uuid] tells items apart. */
interface VodItem {
    val uuid: String

    companion object {
        /** A delegate giving each instance its own random id, fixed at first read. */
        fun uuid(): ReadOnlyProperty<Any?, String> {
            val id by lazy { UUID.randomUUID().toString() }
            return ReadOnlyProperty { _, _ -> id }
        }
    }
}

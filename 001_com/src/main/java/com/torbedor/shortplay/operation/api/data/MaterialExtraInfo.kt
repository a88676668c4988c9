/*
 * Optional play, episode and order context; every field defaults to null.
 */
package com.torbedor.shortplay.operation.api.data

data class MaterialExtraInfo(
    val playId: String? = null,
    val episodeId: String? = null,
    val order: Int? = null,
)

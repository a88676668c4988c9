package com.torbedor.shortplay.operation.api.data

/** The play (and episode) an operation dialog is shown over. */
data class PlayInfo(
    val playId: String? = null,
    val order: Int? = null,
)

/** How an operation position shows its materials. */
data class Strategy(
    var id: Int = 0,
    var limit_num: Int = 0,
    var time_interval: Long = 0,
    var enable_start_episode: Int = 0,
    var enable_end_episode: Int = 0,
    var materials: List<Material>? = null,
)

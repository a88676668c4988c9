package com.torbedor.shortplay.operation.api.data

/** The drama and episode being watched when an operation dialog is asked for. */
data class PlayInfo(
    val playID: String? = null,
    val order: Int? = null,
    val playName: String? = null,
    val episodeID: String? = null,
    val episodeName: String? = null,
)

/**
 * The server's strategy for one operation position: its materials in rotation order, how often
 * they may show (limit_num, 0 = no limit), the pause after a close (time_interval, ms) and the
 * episode range they apply to.
 */
data class Strategy(
    var id: Int = 0,
    var limit_num: Int = 0,
    var time_interval: Long = 0,
    var enable_start_episode: Int = 0,
    var enable_end_episode: Int = 0,
    var materials: MutableList<Material>? = null,
)

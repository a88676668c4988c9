package com.torbedor.shortplay.feed.impl.player.utils

import com.torbedor.app.contentstore.model.local.LocalSection
import com.torbedor.app.contentstore.model.local.LocalShortPlay

private const val KEY_POSITION_NUM = "position_num"
private const val KEY_SECTION = "section"
private const val KEY_STRATEGY = "strategy"

/** The 1-based place of a play in its server section, as the tracking reports it. */
fun LocalShortPlay.getPositionNum(): Int? = extraMap[KEY_POSITION_NUM] as? Int

fun LocalShortPlay.setPositionNum(position: Int) {
    extraMap[KEY_POSITION_NUM] = position
}

/** The 1-based place of a section in its channel's page. */
fun LocalSection.setPositionNum(position: Int) {
    extraMap[KEY_POSITION_NUM] = position
}

fun LocalShortPlay.setSection(section: LocalSection) {
    extraMap[KEY_SECTION] = section
}

/** The operation strategy at the play's place, if the section has one there. */
fun LocalShortPlay.setStrategy(strategy: Any?) {
    extraMap[KEY_STRATEGY] = strategy
}

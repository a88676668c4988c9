/*
 * Fixed playback speeds, each with a multiplier; from needs an exact float match, and any other
 * value gives NORMAL.
 */
package com.torbedor.shortplay.feed.impl.viewmodel

enum class SpeedState(val value: Float) {
    SPEED_0_75(0.75f),
    NORMAL(1.0f),
    SPEED_1_25(1.25f),
    SPEED_1_5(1.5f),
    SPEED_2_0(2.0f);

    companion object {
        fun from(value: Float): SpeedState {
            return values().find { it.value == value } ?: NORMAL
        }
    }
}

package com.torbedor.shortplay.feed.impl.player.utils

import com.torbedor.utils.db.SPHelperTemp

/** The playback speed the user picked, kept across starts (1.0 until a pick). */
object PlaySpeedRecordUtils {
    private const val KEY = "play_speed_record"

    @get:JvmName("currentSpeedValue")
    @set:JvmName("currentSpeedValue")
    var currentSpeed: Float
        get() = SPHelperTemp.getInstance().getString(KEY, null)?.toFloatOrNull() ?: 1f
        set(value) = SPHelperTemp.getInstance().setString(KEY, value.toString())

    fun getCurrentSpeed(): Float = currentSpeed

    fun setCurrentSpeed(speed: Float) {
        currentSpeed = speed
    }
}

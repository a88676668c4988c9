/*
 * Keeps per-scene daily call counters in the "DailyLimit" SharedPreferences file, each scene
 * storing a count and the local date it belongs to under its own pair of keys. Callers check
 * canCallMethod before acting and call recordCall afterwards, because recordCall never checks the
 * limit itself. Every read compares today's date with the stored one, so a new day starts from
 * zero without any scheduled reset. A maxCalls of 0 lifts the limit for every scene on this
 * instance.
 */
package com.torbedor.shortplay.feed.impl.player.retention

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 每日调用上限管理（按场景）
 *
 * 不同场景独立计数，maxCalls 为 0 表示不限次数
 */
class DailyLimitManager(
    context: Context,
    private val maxCalls: Int,
    private val defaultScene: String = SCENE_RETENTION_CHARGE_IN_CHARGE
) {

    /**
     * Scene names become key suffixes, so each constant gets its own counter and date.
     */
    companion object {
        // 预定义的场景标识
        val SCENE_RETENTION_UNLOCK_IN_UNLOCK = "SCENE_RETENTION_UNLOCK_IN_UNLOCK"
        val SCENE_RETENTION_UNLOCK_IN_CHARGE = "SCENE_RETENTION_UNLOCK_IN_CHARGE"
        val SCENE_RETENTION_CHARGE_IN_CHARGE = "SCENE_RETENTION_CHARGE_IN_CHARGE"
        val SCENE_RETENTION_CHARGE_IN_UNLOCK = "SCENE_RETENTION_CHARGE_IN_UNLOCK"
        val SCENE_UNLOCK_COUNT = "UNLOCK_COUNT"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("DailyLimit", Context.MODE_PRIVATE)
    /**
     * Formats in the default time zone, so counters roll over at local midnight.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * 获取场景的调用次数键名
     */
    private fun getCallCountKey(scene: String): String {
        // An empty scene uses the bare key, and any other scene gets its own suffixed key.
        return if (scene.isEmpty()) "call_count" else "call_count_$scene"
    }

    /**
     * 获取场景的最后日期键名
     */
    private fun getLastDateKey(scene: String): String {
        return if (scene.isEmpty()) "last_date" else "last_date_$scene"
    }

    /**
     * 重置每日调用次数
     */
    private fun resetCount(today: String, scene: String = defaultScene) {
        val lastDateKey = getLastDateKey(scene)
        val callCountKey = getCallCountKey(scene)
        // Writes both keys in one edit so the date and the zero count change together.
        prefs.edit()
            .putString(lastDateKey, today)
            .putInt(callCountKey, 0)
            .apply()
    }

    /**
     * 检查是否可以调用该方法（未超过每日上限）
     * @param scene 方法场景标识，不同方法使用不同标识
     */
    fun canCallMethod(scene: String = defaultScene): Boolean {
        val today = dateFormat.format(Date())
        val lastDateKey = getLastDateKey(scene)
        val callCountKey = getCallCountKey(scene)
        val lastDate = prefs.getString(lastDateKey, "")
        val count = prefs.getInt(callCountKey, 0)

        // A missing date reads as empty, so a first-ever call also takes this branch and returns
        // true.
        if (today != lastDate) {
            // 新的一天，重置计数
            resetCount(today, scene)
            return true
        }

        // With maxCalls 2, counts 0 and 1 allow the call and a count of 2 refuses it.
        return count < maxCalls || maxCalls == 0
    }

    /**
     * 获取当前调用次数
     * @param scene 方法场景标识，不同方法使用不同标识
     */
    fun getCurrentCount(scene: String = defaultScene): Int {
        val today = dateFormat.format(Date())
        val lastDateKey = getLastDateKey(scene)
        val callCountKey = getCallCountKey(scene)
        val lastDate = prefs.getString(lastDateKey, "")

        // A stale date reads as 0 without writing anything, leaving the reset to canCallMethod or
        // recordCall.
        return if (today == lastDate) {
            prefs.getInt(callCountKey, 0)
        } else {
            0
        }
    }

    /**
     * 获取剩余可调用次数
     * @param scene 方法场景标识，不同方法使用不同标识
     */
    fun getRemainingCount(scene: String = defaultScene): Int {
        if (maxCalls == 0) {
            return Int.MAX_VALUE
        }
        val currentCount = getCurrentCount(scene)
        // With maxCalls 3 and a count of 5 this gives 0, never a negative number.
        return (maxCalls - currentCount).coerceAtLeast(0)
    }

    /**
     * 记录一次调用
     * @param scene 方法场景标识，不同方法使用不同标识
     */
    fun recordCall(scene: String = defaultScene) {
        val today = dateFormat.format(Date())
        val lastDateKey = getLastDateKey(scene)
        val callCountKey = getCallCountKey(scene)
        val lastDate = prefs.getString(lastDateKey, "")
        var currentCount = prefs.getInt(callCountKey, 0)

        // Resets first so yesterday's count is not incremented, and the first call of a day stores
        // 1.
        if (today != lastDate) {
            // 新的一天，重置计数
            resetCount(today, scene)
            currentCount = 0
        }

        prefs.edit()
            .putInt(callCountKey, currentCount + 1)
            .apply()
    }
}

/*
 * Keeps checkout settings in the "checkout_config" store: the last pay type, a per-account count
 * of re-pay dialog displays, and a per-account discount countdown made of a start time, a total
 * duration and a tier id. Per-account keys are built by appending the current account name to a
 * prefix, so each login reads its own values. Every read and write catches any Throwable. A failed
 * read falls back to a default, and a failed write is dropped without notice. The remaining-time
 * getter derives its result from the saved start time and duration, and the clear method removes
 * all three countdown keys.
 */
package com.torbedor.shortplay.feed.impl.player.data

import com.torbedor.app.account.api.account
import com.torbedor.mmkvstore.KVStorage

/**
 * 记录本地需要持久化的变量
 */
object CheckOutKVStorage : KVStorage() {

    // 全局配置
    const val KV_CONFIG_NAME = "checkout_config"

    // 支付方式 wechat 微信 alipay 支付宝
    const val KV_CHECKOUT_PAY_TYPE = "kv_checkout_pay_type"

    // 放弃开通自动订阅用户再次支付弹窗展示次数
    const val KV_UNSUBSCRIBE_USER_PAY_DIALOG_SHOW_TIME_ = "kv_unsubscribe_user_pay_dialog_show_time_"

    private const val KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_START_TIME = "player_checkout_discount_countdown_start_time"
    private const val KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_TOTAL_DURATION = "player_checkout_discount_countdown_total_duration"
    private const val KV_PLAYER_CHECKOUT_DISCOUNT_LAST_TIER_ID = "player_checkout_discount_last_tier_id"

    /**
     * Example: the prefix "player_checkout_discount_last_tier_id" with account name "u1" gives
     * "player_checkout_discount_last_tier_id_u1". The name is read at call time, so switching
     * accounts switches the keys.
     */
    private fun getStorageKey(keyPrefix: String): String {
        val name = account().name
        return "${keyPrefix}_$name"
    }

    /**
     * 清除播放器折扣弹窗倒计时本地数据。
     *
     * 该清理会移除与播放器折扣弹窗相关的 key：
     * - [KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_START_TIME]
     * - [KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_TOTAL_DURATION]
     * - [KV_PLAYER_CHECKOUT_DISCOUNT_LAST_TIER_ID]
     *
     * 说明：所有 key 都会通过 [getStorageKey] 追加当前用户维度后缀，因此只对当前登录用户生效。
     */
    fun clearPlayerCheckoutDiscountCountdown() {
        // If one removal throws, the keys removed before it stay removed and the later ones are
        // kept.
        try {
            val editor = obtainEditor(KV_CONFIG_NAME)
            editor.remove(getStorageKey(KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_START_TIME))
            editor.remove(getStorageKey(KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_TOTAL_DURATION))
            editor.remove(getStorageKey(KV_PLAYER_CHECKOUT_DISCOUNT_LAST_TIER_ID))
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * 获取最后一次支付方式
     */
    fun getPayType(): String {
        try {
            // An unsaved value yields "alipay", a null string becomes empty, and a failed read
            // yields "wechat".
            return obtainSP(KV_CONFIG_NAME).getString(KV_CHECKOUT_PAY_TYPE, "alipay") ?: ""
        } catch (e: Throwable) {
            return "wechat"
        }
    }

    /**
     * 获取播放器折扣弹窗倒计时剩余时长（毫秒）。
     *
     * 计算方式：
     * - 从本地读取倒计时开始时间（[KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_START_TIME]）
     *   与总时长（[KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_TOTAL_DURATION]）
     * - 剩余时长 = 总时长 - 已过去时间（now - startTime）
     *
     * 返回值：
     * - 若 startTime 或 totalDuration 为 0，返回 0
     * - 若计算结果 <= 0，返回 0
     */
    fun getPlayerCheckoutDiscountCountdownRemainingTimeMillis(): Long {
        val start = getPlayerCheckoutDiscountCountdownStartTimeMillis()
        val totalDuration = getPlayerCheckoutDiscountCountdownTotalDurationMillis()
        // A zero value, from a key never saved or a failed read, means there is no countdown.
        if (start == 0L || totalDuration == 0L) {
            return 0
        }
        // Example: start 10000, duration 60000 and now 40000 give 30000 left; at now 80000 the
        // result is -10000, clamped to 0. A clock set earlier than start makes the elapsed time
        // negative, so the result exceeds the duration.
        val left = totalDuration - (System.currentTimeMillis() - start)
        return if (left > 0) left else 0
    }

    fun getPlayerCheckoutDiscountCountdownStartTimeMillis(): Long {
        return try {
            obtainSP(KV_CONFIG_NAME).getLong(getStorageKey(KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_START_TIME), 0)
        } catch (e: Throwable) {
            0
        }
    }

    fun getPlayerCheckoutDiscountCountdownTotalDurationMillis(): Long {
        return try {
            obtainSP(KV_CONFIG_NAME).getLong(getStorageKey(KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_TOTAL_DURATION), 0)
        } catch (e: Throwable) {
            0
        }
    }

    /**
     * Returns null both when no tier was saved and when the read fails.
     */
    fun getPlayerCheckoutDiscountLastTierId(): String? {
        return try {
            obtainSP(KV_CONFIG_NAME).getString(getStorageKey(KV_PLAYER_CHECKOUT_DISCOUNT_LAST_TIER_ID), null)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 获取用户放弃开通自动订阅再次支付弹窗展示次数
     */
    fun getUnsubscribeUserPayDialogShowTimes(): Int {
        try {
            // Builds the key inline from the prefix and the account name with no extra underscore,
            // since the prefix already ends in one. This differs from getStorageKey, which would
            // add a second underscore.
            return obtainSP(KV_CONFIG_NAME).getInt(
                "${KV_UNSUBSCRIBE_USER_PAY_DIALOG_SHOW_TIME_}${account().name}",
                0
            )
        } catch (e: Throwable) {

        }
        return 0
    }

    /**
     * 保存支付方式
     */
    fun savePayType(payType: String) {
        // The pay type is saved under a fixed key with no account suffix, so all logins on the
        // device share it.
        try {
            val edit = obtainEditor(KV_CONFIG_NAME)
            edit.putString(KV_CHECKOUT_PAY_TYPE, payType)
        } catch (e: Throwable) {
        }
    }

    /**
     * Start and duration are saved separately; the remaining-time getter returns 0 until both are
     * nonzero.
     */
    fun savePlayerCheckoutDiscountCountdownStartTimeMillis(startTime: Long) {
        try {
            val edit = obtainEditor(KV_CONFIG_NAME)
            edit.putLong(getStorageKey(KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_START_TIME), startTime)
        } catch (e: Throwable) {
        }
    }

    fun savePlayerCheckoutDiscountCountdownTotalDurationMillis(duration: Long) {
        try {
            val edit = obtainEditor(KV_CONFIG_NAME)
            edit.putLong(getStorageKey(KV_PLAYER_CHECKOUT_DISCOUNT_COUNTDOWN_TOTAL_DURATION), duration)
        } catch (e: Throwable) {
        }
    }

    fun savePlayerCheckoutDiscountLastTierId(tierId: String) {
        try {
            val edit = obtainEditor(KV_CONFIG_NAME)
            edit.putString(getStorageKey(KV_PLAYER_CHECKOUT_DISCOUNT_LAST_TIER_ID), tierId)
        } catch (e: Throwable) {
        }
    }

    /**
     * 保存用户放弃开通自动订阅再次支付弹窗展示次数
     */
    fun saveUnsubscribeUserPayDialogShowTimes(time: Int) {
        // Overwrites the stored count. There is no increment here, so raising the count means
        // reading it, adding one and saving the result.
        try {
            val edit = obtainEditor(KV_CONFIG_NAME)
            edit.putInt("${KV_UNSUBSCRIBE_USER_PAY_DIALOG_SHOW_TIME_}${account().name}", time)
        } catch (e: Throwable) {
        }
    }
}

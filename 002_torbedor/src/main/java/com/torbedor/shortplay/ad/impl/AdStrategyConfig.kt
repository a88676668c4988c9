/*
 * Builds the strategy JSON that AdProvider hands to the SDK. It has an "sdk" object mapping each
 * network source to its app id, and a "pos" object mapping each position name to an array of
 * slots. Each slot holds source, codeId and any extra keys.
 */
package com.torbedor.shortplay.ad.impl

import com.cy.common.base.constant.RewardVideoType
import com.cy.common.base.constant.SDK
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's ad strategy: the networks' app ids and, for each ad position, its slots in the order they are tried
 * (Baidu first, Kuaishou as the fallback).
 */
object AdStrategyConfig {
    private const val BD_APP_ID = "c7a3f1e2"
    private const val KS_APP_ID = "1185400003"

    /**
     * Extra pairs become extra keys of the slot; for example, slot(SDK.KS, id, "rewardPreload" to
     * "YES") gives an object with source, codeId and rewardPreload.
     */
    private fun slot(source: SDK, codeId: String, vararg extra: Pair<String, Any>) =
        JSONObject().put("source", source.source).put("codeId", codeId).apply { extra.forEach { put(it.first, it.second) } }

    /**
     * A getter, so each of the four reward positions gets its own new array rather than sharing
     * one JSONArray instance.
     */
    private val rewardSlots
        get() = JSONArray().put(slot(SDK.BD, "8739201", "rewardPreload" to "YES"))
            .put(slot(SDK.KS, "11854000011", "rewardPreload" to "YES"))

    /**
     * Slot order in each array follows the order of the put calls; MARKET_USER_ECPM_COLLECT has a
     * single slot.
     */
    fun json(): String = JSONObject()
        .put("sdk", JSONObject().put(SDK.BD.source, BD_APP_ID).put(SDK.KS.source, KS_APP_ID))
        .put("pos", JSONObject()
            .put("PAID_REWARD", rewardSlots)
            .put("VIDEO_AGAIN", rewardSlots)
            .put("VIDEO_UNLOCK_CASHIER_AGAIN", rewardSlots)
            .put("CLOSE_RETAIN_POP_UP_INSPIRE", rewardSlots)
            .put("PAID_INSERT", JSONArray()
                .put(slot(SDK.BD, "8739202", "mixAdType" to RewardVideoType.INSERT))
                .put(slot(SDK.KS, "11854000012", "mixAdType" to RewardVideoType.INSERT)))
            .put("PAID_PLAYER_FEED", JSONArray()
                .put(slot(SDK.BD, "8739203", "portraitVideo" to true))
                .put(slot(SDK.KS, "11854000013")))
            .put("MARKET_USER_ECPM_COLLECT", JSONArray().put(slot(SDK.KS, "11854000014"))))
        .toString()
}

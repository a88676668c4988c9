/*
 * Parses a strategy JSON into two lookup maps, network app ids by source and slot lists by
 * position, and answers lookups from them. Each load replaces both maps as a whole. A null or
 * unparsable string leaves the previous maps in place.
 */
package com.cy.business.ad_core.strategy.manager

import com.cy.common.base.bean.PosCfg
import com.cy.common.base.bean.SDKAppInfo
import com.cy.common.base.bean.SlotCfg
import com.cy.common.base.strategy.manager.IStrategyManager
import com.cy.library.autowired.api.Implementation
import com.cy.library.logger.ADLog
import org.json.JSONObject

/**
 * The ad strategy read from JSON: `{"sdk": {source: appId}, "pos": {pos: [slot…]}}`, a slot being
 * `{"source", "codeId", "adType", "adSecondType", "mixAdType", "bidding", "biddingFloor", "portraitVideo",
 * "banTimeInSecond", "rewardPreload"}`.
 */
@Implementation
class StrategyManagerImpl : IStrategyManager {
    /**
     * Volatile so that a reader on another thread sees the newly built map. The two maps are
     * swapped separately, not as one unit.
     */
    @Volatile
    private var appInfos: Map<String, SDKAppInfo> = emptyMap()

    @Volatile
    private var positions: Map<String, PosCfg> = emptyMap()

    override fun loadStrategy(json: String?, user: String?) {
        val root = try {
            JSONObject(json ?: return)
        } catch (e: Exception) {
            ADLog.e("CY_Strategy", "bad strategy: $e")
            return
        }
        val sdk = root.optJSONObject("sdk")
        appInfos = sdk?.keys()?.asSequence()?.associateWith { SDKAppInfo(it, sdk.optString(it)) }.orEmpty()
        val pos = root.optJSONObject("pos")
        positions = pos?.keys()?.asSequence()?.associateWith { name ->
            val array = pos.optJSONArray(name)
            // Array entries that are not objects are dropped, so [{...}, 5] yields one slot. A
            // position whose value is not an array gets no slots.
            PosCfg(name, (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it)?.toSlot() })
        }.orEmpty()
        ADLog.i("CY_Strategy", "strategy of $user: ${appInfos.keys} ${positions.keys}")
    }

    /**
     * A missing key and a JSON null both read as null here, unlike with optString.
     */
    private fun JSONObject.str(key: String): String? = if (has(key) && !isNull(key)) optString(key) else null

    private fun JSONObject.toSlot() = SlotCfg(
        source = optString("source"),
        codeId = optString("codeId"),
        adType = str("adType"),
        adSecondType = str("adSecondType"),
        mixAdType = str("mixAdType"),
        isBidding = optBoolean("bidding"),
        biddingFloor = str("biddingFloor"),
        isPortraitVideo = optBoolean("portraitVideo"),
        banTimeInSecond = optInt("banTimeInSecond"),
        rewardPreload = str("rewardPreload"),
    )

    override fun getSDKAppInfo(source: String): SDKAppInfo? = appInfos[source]

    override fun getPosStrategy(pos: String): PosCfg? = positions[pos]
}

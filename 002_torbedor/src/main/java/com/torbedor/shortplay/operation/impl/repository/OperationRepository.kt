package com.torbedor.shortplay.operation.impl.repository

import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.http
import com.torbedor.shortplay.operation.api.data.Strategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The operation (promotion) positions: what each shows, and which the user has seen through. */
class OperationRepository {

    companion object {
        const val URL_STRATEGY = "/operation/strategy/info"
        const val URL_STRATEGY_SHOWN = "/operation/strategy/report"
    }

    /** The strategy of position [pos]; success with null when the position shows nothing. */
    suspend fun getOperationInfo(pos: String): Result<Strategy?> = withContext(Dispatchers.IO) {
        runCatching {
            http().request<Strategy>(Strategy::class.java) {
                url = URL_STRATEGY
                setMethod(Method.GET)
                setParams(mapOf("usr" to account().name, "pos" to pos))
            }
        }
    }

    /** Reports that every material of strategy [strategyId] at [pos] has been shown. */
    suspend fun reportAllMaterialHasShow(pos: String, strategyId: Int): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            http().request<Any>(Any::class.java) {
                url = URL_STRATEGY_SHOWN
                setMethod(Method.POST)
                setParams(mapOf("usr" to account().name, "pos" to pos, "strategy_id" to strategyId))
            }
            Unit
        }
    }
}

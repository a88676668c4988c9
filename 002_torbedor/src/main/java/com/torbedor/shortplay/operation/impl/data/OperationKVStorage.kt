/*
 * Keeps each strategy's values in one store under keys suffixed with the strategy id, so
 * strategies never share an entry; every read falls back to 0 before its first write.
 */
package com.torbedor.shortplay.operation.impl.data

import com.torbedor.mmkvstore.KVStorage
import com.torbedor.shortplay.operation.api.data.Strategy

/** Per-strategy rotation index, last close time and show count of the operation positions. */
object OperationKVStorage : KVStorage() {
    private const val NAME = "operation_config"

    /**
     * Before any save this is 0, so the rotation starts at the first material.
     */
    fun getStrategyCurrentVisibleIndex(id: Int): Int = obtainSP(NAME).getInt("visible_index_$id", 0)

    fun saveStrategyCurrentVisibleIndex(id: Int, index: Int) {
        obtainEditor(NAME).putInt("visible_index_$id", index).apply()
    }

    fun saveStrategyCloseTime(id: Int) {
        // Records the current wall-clock time in milliseconds; getStrategyCloseTime returns 0 if
        // this never ran.
        obtainEditor(NAME).putLong("close_time_$id", System.currentTimeMillis()).apply()
    }

    fun getStrategyCloseTime(id: Int): Long = obtainSP(NAME).getLong("close_time_$id", 0L)

    fun getStrategyVisibleCount(strategy: Strategy): Int = obtainSP(NAME).getInt("visible_count_${strategy.id}", 0)

    fun saveStrategyVisibleCount(strategy: Strategy, count: Int) {
        obtainEditor(NAME).putInt("visible_count_${strategy.id}", count).apply()
    }
}

/*
 * Keeps loaded ads in one list per position, all guarded by a single lock on the map. Take first
 * purges ads that report themselves invalid, then removes and returns the earliest ad of the
 * wanted type.
 */
package com.cy.business.ad_core.cache

import com.cy.common.base.cache.IAdCacheManager
import com.cy.common.base.creative.IAdEntity
import com.cy.library.autowired.api.Implementation

/** Loaded ads per position, oldest first; invalid ones are dropped when taken. */
@Implementation
class AdCacheManagerImpl : IAdCacheManager {
    private val cache = mutableMapOf<String, MutableList<IAdEntity>>()

    override fun put(pos: String, ads: List<IAdEntity>) {
        synchronized(cache) { cache.getOrPut(pos) { mutableListOf() }.addAll(ads) }
    }

    override fun <T : IAdEntity> take(pos: String, type: Class<T>): T? = synchronized(cache) {
        val list = cache[pos] ?: return null
        // With [A invalid, B, C] where only C is of the type, A is dropped, C is returned and B
        // stays.
        list.removeAll { it.isInvalidBySelf().result }
        val ad = list.firstOrNull { type.isInstance(it) } ?: return null
        list.remove(ad)
        type.cast(ad)
    }
}

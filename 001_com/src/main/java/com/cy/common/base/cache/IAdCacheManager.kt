package com.cy.common.base.cache

import com.cy.common.base.creative.IAdEntity

/** Loaded ads kept per position for a later show. */
interface IAdCacheManager {
    fun put(pos: String, ads: List<IAdEntity>)

    /** The first still valid cached ad of [pos] that is a [type], removed from the cache. */
    fun <T : IAdEntity> take(pos: String, type: Class<T>): T?
}

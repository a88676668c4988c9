package com.cy.common.base.load

/** How a load uses the ad cache of its position. */
enum class LoadMode {
    /** A cached ad if there is one, else a new load, returned. */
    GetCacheOrLoadToCacheTryReturn,

    /** A new load, kept in the cache for a later show. */
    LoadToCache,

    /** A new load, passed through the cache and returned. */
    LoadToCacheToReturn,

    /** A new load, returned without caching. */
    LoadToReturn,
}

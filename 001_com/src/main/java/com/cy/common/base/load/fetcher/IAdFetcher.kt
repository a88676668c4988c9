package com.cy.common.base.load.fetcher

/** A fetcher, named with the type of what it delivers. */
@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias IAdFetcher<T> = AdFetcher

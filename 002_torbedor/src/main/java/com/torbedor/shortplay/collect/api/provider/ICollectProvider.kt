package com.torbedor.shortplay.collect.api.provider

import com.torbedor.router.api.Router

/** The recommend (collect) tab: which inner tab is current. */
interface ICollectProvider {
    /** "RECOMMENDED" for the feed, else the ranking. */
    fun getCurrentTabName(): String?

    companion object {
        const val PATH = "/plugin/MAIN/collect/CollectProvider"

        fun insOrNull(): ICollectProvider? = Router.getInstance().getProvider(PATH) as? ICollectProvider
    }
}

package com.torbedor.shortplay.feed.api.provider

import com.torbedor.router.api.Router

/** The registered feed configuration, or null. */
fun feedCfgOrNull(): IFeedCfgProvider? = Router.getInstance().getProvider(IFeedCfgProvider.PATH) as? IFeedCfgProvider

/** The registered player provider. */
fun playerProvider(): IPlayerProvider = IPlayerProvider.insOrNull() ?: error("no IPlayerProvider at ${IPlayerProvider.PATH}")

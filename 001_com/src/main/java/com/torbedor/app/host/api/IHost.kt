package com.torbedor.app.host.api

import com.torbedor.router.api.Router

/** The host the app registered with the router at [IHost.PATH]. */
fun host(): IHost = Router.getInstance().getProvider(IHost.PATH) as? IHost
    ?: throw IllegalStateException("no host registered at ${IHost.PATH}")

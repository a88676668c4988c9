package com.torbedor.app.host.api

import com.torbedor.router.api.Router

/** The registered host. */
fun host(): IHost = Router.getInstance().getProvider(IHost.PATH) as IHost

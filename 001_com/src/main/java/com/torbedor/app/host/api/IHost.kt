package com.torbedor.app.host.api

import com.torbedor.router.api.Router

/** The registered host. */
fun host(): IHost = Router.getInstance().getProvider(IHost.PATH) as IHost

/** Whether the registered host runs a debug build; false when none is registered. */
fun isDebug(): Boolean = (Router.getInstance().getProvider(IHost.PATH) as? IHost)?.isDebug() == true

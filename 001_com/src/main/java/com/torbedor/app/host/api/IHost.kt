package com.torbedor.app.host.api

import com.torbedor.router.api.Router

/** Router path the app registers its [IHost] at. */
const val HOST_PATH = "/main/main/Host"

/** The app's [IHost]. */
fun host(): IHost = Router.getInstance().getProvider(HOST_PATH) as IHost

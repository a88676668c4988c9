package com.torbedor.app.account.api

import com.torbedor.router.api.Router

/** The account the app registered with the router at [IAccount.PATH]. */
fun account(): IAccount = Router.getInstance().getProvider(IAccount.PATH) as? IAccount
    ?: throw IllegalStateException("no account registered at ${IAccount.PATH}")

package com.torbedor.app.account.api

import com.torbedor.router.api.Router

/** The account registered in the router, else a guest account. */
fun account(): IAccount = Router.getInstance().getProvider(IAccount.PATH) as? IAccount ?: GuestAccount

private object GuestAccount : IAccount {
    override fun getName(): String = ""

    override fun isVip(): Boolean = false
}

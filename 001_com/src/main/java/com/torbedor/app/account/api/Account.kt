package com.torbedor.app.account.api

import com.torbedor.router.api.Router

/** The registered account. */
fun account(): IAccount = Router.getInstance().getProvider(IAccount.PATH) as IAccount

/** Whether an account is signed in (has a name). */
val IAccount.isLogin: Boolean
    get() = !name.isNullOrEmpty()

/** [isLogin] in call form. */
@JvmName("isLoginOf")
fun IAccount.isLogin(): Boolean = isLogin

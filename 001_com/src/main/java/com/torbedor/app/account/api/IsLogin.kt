package com.torbedor.app.account.api

/** [IAccount.isLogin] in call form. */
fun isLogin(account: IAccount): Boolean = account.isLogin

package com.torbedor.app.account.api

/** Told of each change of the account's state. */
fun interface IAccountStatusListener {
    fun onStatusChange(event: StatusChangeEvent)

    enum class StatusChangeEvent { LOGIN, LOGOUT, UPDATE }
}

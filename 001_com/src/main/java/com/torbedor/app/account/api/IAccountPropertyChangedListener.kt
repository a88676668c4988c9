package com.torbedor.app.account.api

/** Told when a property of the account (such as its membership) changes. */
fun interface IAccountPropertyChangedListener {
    fun onStatusChange(event: PropertyChangeEvent)

    enum class PropertyChangeEvent { VIP, NAME }
}

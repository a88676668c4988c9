package com.torbedor.app.account.impl

import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.IAccountStatusListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for sign-in, which is not rebuilt: a visitor account with a fixed name.
 */
object VisitorAccount : IAccount {
    const val VISITOR_NAME = "visitor"

    private val listeners = CopyOnWriteArrayList<IAccountStatusListener>()
    private val extras = ConcurrentHashMap<String, Any>()

    override fun getName(): String = VISITOR_NAME

    override fun addAccountStatusListener(listener: IAccountStatusListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeAccountStatusListener(listener: IAccountStatusListener) {
        listeners.remove(listener)
    }

    override fun isVip(): Boolean = false

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> getExtra(key: String): T? = extras[key] as T?
}

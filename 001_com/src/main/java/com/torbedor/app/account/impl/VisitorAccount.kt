package com.torbedor.app.account.impl

import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.IAccountStatusListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for sign-in, which is not rebuilt: the device's visitor account, [DEFAULT_VISITOR] (a visitor
 * the stand-in server knows).
 */
object VisitorAccount : IAccount {
    const val DEFAULT_VISITOR = "visitor_10001"

    private val listeners = CopyOnWriteArrayList<IAccountStatusListener>()
    private val extras = ConcurrentHashMap<String, Any>()

    override fun getName(): String = DEFAULT_VISITOR

    override fun addAccountStatusListener(listener: IAccountStatusListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeAccountStatusListener(listener: IAccountStatusListener) {
        listeners.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> getExtra(key: String): T? = extras[key] as T?

    override fun isVip(): Boolean = false
}

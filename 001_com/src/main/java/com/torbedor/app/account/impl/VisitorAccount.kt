package com.torbedor.app.account.impl

import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.IAccountPropertyChangedListener
import com.torbedor.app.account.api.IAccountStatusListener
import com.torbedor.mmkvstore.KVStorage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for sign-in, which is not rebuilt: the device's visitor account, under the visitor id
 * kept in the app's storage (first [DEFAULT_VISITOR]).
 */
object VisitorAccount : KVStorage(), IAccount {
    const val DEFAULT_VISITOR = "visitor_10001"
    private const val STORE = "account"
    private const val KEY_NAME = "visitor_name"

    private val listeners = CopyOnWriteArrayList<IAccountStatusListener>()
    private val propertyListeners = CopyOnWriteArrayList<IAccountPropertyChangedListener>()
    private val extras = ConcurrentHashMap<String, Any>()

    override fun getName(): String = obtainSP(STORE).getString(KEY_NAME, DEFAULT_VISITOR) ?: DEFAULT_VISITOR

    /** Becomes visitor [name] and tells the listeners. */
    fun signIn(name: String) {
        doCommit(obtainEditor(STORE).putString(KEY_NAME, name))
        extras.clear()
        listeners.forEach { it.onStatusChange(IAccountStatusListener.StatusChangeEvent.LOGIN) }
    }

    override fun addAccountStatusListener(listener: IAccountStatusListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeAccountStatusListener(listener: IAccountStatusListener) {
        listeners.remove(listener)
    }

    override fun addAccountPropertyChangedListener(listener: IAccountPropertyChangedListener) {
        if (!propertyListeners.contains(listener)) propertyListeners.add(listener)
    }

    override fun removeAccountPropertyChangedListener(listener: IAccountPropertyChangedListener) {
        propertyListeners.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> getExtra(key: String): T? = extras[key] as T?

    override fun isVip(): Boolean = false
}

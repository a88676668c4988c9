package com.torbedor.app.account.impl

import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.IAccountPropertyChangedListener
import com.torbedor.app.account.api.IAccountStatusListener
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.shortplay.mine.api.bean.VipInfo
import com.torbedor.shortplay.mine.api.bean.VipStatus
import com.torbedor.shortplay.mine.api.provider.IMine
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for sign-in, which is not rebuilt: the device's visitor account, under the visitor id
 * kept in the app's storage (first [DEFAULT_VISITOR]). Its VIP state is the one the server last gave
 * with the user's info ([keepVip]), asked for at sign-in and once the network may be used ([refreshVip]).
 */
object VisitorAccount : KVStorage(), IAccount {
    const val DEFAULT_VISITOR = "visitor_10001"
    private const val STORE = "account"
    private const val KEY_NAME = "visitor_name"

    private val listeners = CopyOnWriteArrayList<IAccountStatusListener>()
    private val propertyListeners = CopyOnWriteArrayList<IAccountPropertyChangedListener>()
    private val extras = ConcurrentHashMap<String, Any>()

    override fun getName(): String = obtainSP(STORE).getString(KEY_NAME, DEFAULT_VISITOR) ?: DEFAULT_VISITOR

    /** Becomes visitor [name], tells the listeners and asks the server for the new user's VIP state. */
    fun signIn(name: String) {
        doCommit(obtainEditor(STORE).putString(KEY_NAME, name))
        extras.clear()
        listeners.forEach { it.onStatusChange(IAccountStatusListener.StatusChangeEvent.LOGIN) }
        refreshVip()
    }

    /** Asks the server for the user's info, whose VIP state comes back through [keepVip]. */
    fun refreshVip() {
        IMine.insOrNull()?.updatePrivilegeInfo()
    }

    /** Keeps the VIP [status] and end time [expire] the server gave; the listeners hear of a change. */
    fun keepVip(status: String?, expire: Long) {
        val was = isVip()
        status?.let { extras[VipInfo.ACCOUNT_EXTRA_VIP_STATUS] = it } ?: extras.remove(VipInfo.ACCOUNT_EXTRA_VIP_STATUS)
        extras[VipInfo.ACCOUNT_EXTRA_VIP_EXPIRE_END_TIME] = expire
        if (was != isVip()) {
            propertyListeners.forEach { it.onStatusChange(IAccountPropertyChangedListener.PropertyChangeEvent.VIP) }
        }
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

    override fun isVip(): Boolean =
        VipStatus.isVip(getExtra(VipInfo.ACCOUNT_EXTRA_VIP_STATUS), getExtra(VipInfo.ACCOUNT_EXTRA_VIP_EXPIRE_END_TIME) ?: 0L)
}

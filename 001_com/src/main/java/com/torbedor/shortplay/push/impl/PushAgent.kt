package com.torbedor.shortplay.push.impl

import android.content.Context
import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.http
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.utils.LOG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** One vendor's push channel: set up with its key; its token is kept and sent to the server. */
abstract class PushAgent : KVStorage() {
    open var TAG: String = "Push_PushAgent"
    open var pushChannel: String = ""
    open var pushKey: String = ""

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    open fun init(context: Context) {
        LOG.D(TAG, "init channel=$pushChannel")
    }

    abstract fun isSupport(context: Context): Boolean

    /** Keeps the channel's token and registers it with the server for the current account. */
    fun pushTokenToServer(token: String?) {
        LOG.D(TAG, "token of $pushChannel: $token")
        val editor = obtainEditor(STORE)
        editor.putString("token_$pushChannel", token)
        doCommit(editor)
        scope.launch {
            runCatching {
                http().request<Any>(Any::class.java) {
                    url = URL_PUSH_TOKEN
                    setMethod(Method.POST)
                    setParams(mapOf("usr" to account().name, "channel" to pushChannel, "token" to token))
                }
            }.onFailure { LOG.E(TAG, "token upload failed: ${it.message}") }
        }
    }

    companion object {
        const val STORE = "push_tokens"
        const val URL_PUSH_TOKEN = "/usercenter/push/token"
    }
}

package com.torbedor.shortplay.push.impl

import android.content.Context
import com.torbedor.mmkvstore.KVStorage
import com.torbedor.utils.LOG

/** One vendor's push channel: set up with its key; its token is kept for the server. */
abstract class PushAgent : KVStorage() {
    open var TAG: String = "Push_PushAgent"
    open var pushChannel: String = ""
    open var pushKey: String = ""

    open fun init(context: Context) {
        LOG.D(TAG, "init channel=$pushChannel")
    }

    abstract fun isSupport(context: Context): Boolean

    /** Keeps the channel's token, to be reported with the account. */
    fun pushTokenToServer(token: String?) {
        LOG.D(TAG, "token of $pushChannel: $token")
        val editor = obtainEditor(STORE)
        editor.putString("token_$pushChannel", token)
        doCommit(editor)
    }

    companion object {
        const val STORE = "push_tokens"
    }
}

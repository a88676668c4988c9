package com.torbedor.mmkvstore

import android.content.Context
import android.content.SharedPreferences
import com.torbedor.utils.ContextUtils

/** Named key-value stores of the app, kept in the application's SharedPreferences. */
open class KVStorage {
    fun obtainSP(name: String): SharedPreferences =
        ContextUtils.getContext()!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun obtainEditor(name: String): SharedPreferences.Editor = obtainSP(name).edit()

    fun doCommit(editor: SharedPreferences.Editor) {
        editor.apply()
    }
}

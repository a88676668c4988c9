package com.torbedor.mmkvstore

import android.content.Context
import android.content.SharedPreferences
import com.torbedor.utils.ContextUtils

/**
 * Named key-value stores of the app, kept in the application's SharedPreferences. As with MMKV,
 * every put or remove through [obtainEditor] is stored at once, without a commit.
 */
open class KVStorage {
    fun obtainSP(name: String): SharedPreferences =
        ContextUtils.getContext()!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun obtainEditor(name: String): SharedPreferences.Editor = StoringEditor(obtainSP(name).edit())

    fun doCommit(editor: SharedPreferences.Editor) {
        editor.apply()
    }

    /** An editor that applies each change as it is made. */
    private class StoringEditor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        private fun store(change: SharedPreferences.Editor.() -> Unit): SharedPreferences.Editor {
            editor.change()
            editor.apply()
            return this
        }

        override fun putString(key: String?, value: String?) = store { putString(key, value) }
        override fun putStringSet(key: String?, values: MutableSet<String>?) = store { putStringSet(key, values) }
        override fun putInt(key: String?, value: Int) = store { putInt(key, value) }
        override fun putLong(key: String?, value: Long) = store { putLong(key, value) }
        override fun putFloat(key: String?, value: Float) = store { putFloat(key, value) }
        override fun putBoolean(key: String?, value: Boolean) = store { putBoolean(key, value) }
        override fun remove(key: String?) = store { remove(key) }
        override fun clear() = store { clear() }
        override fun commit(): Boolean = editor.commit()
        override fun apply() = editor.apply()
    }
}

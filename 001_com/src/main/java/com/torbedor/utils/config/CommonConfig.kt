/*
 * Reads and writes long and boolean settings in one private preferences file, reopened through the
 * application's context on every call. Writes use apply, so they return before the value reaches
 * disk.
 */
package com.torbedor.utils.config

import android.content.Context
import android.content.SharedPreferences
import com.torbedor.utils.ContextUtils

/** The app's common settings, kept in the application's SharedPreferences. */
object CommonConfig {
    private const val NAME = "common_config"

    /**
     * This is resolved anew on each access, and the !! throws while ContextUtils has no context,
     * so no call may come before that context is set.
     */
    private val sp: SharedPreferences
        get() = ContextUtils.getContext()!!.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getLong(key: String, def: Long): Long = sp.getLong(key, def)

    @JvmStatic
    fun setLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    @JvmStatic
    fun setBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}

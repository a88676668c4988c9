/*
 * One shared instance reads and writes boolean, int, long and string settings in a private
 * preferences file of its own, apart from the common config. Every call reopens that file through
 * the application's context. Each setter commits with apply, so the write completes
 * asynchronously.
 */
package com.torbedor.utils.db

import android.content.Context
import android.content.SharedPreferences
import com.torbedor.utils.ContextUtils

/** The app's general settings store. */
class SPHelperTemp private constructor() {
    /**
     * This is evaluated per access, and the !! throws while ContextUtils holds no context.
     */
    private val sp: SharedPreferences
        get() = ContextUtils.getContext()!!.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)
    fun setBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)
    fun setInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getLong(key: String, def: Long): Long = sp.getLong(key, def)
    fun setLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    fun getString(key: String, def: String?): String? = sp.getString(key, def)
    fun setString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    companion object {
        private const val NAME = "sp_helper_temp"
        // This is created when the companion loads, but construction touches no storage, so it
        // needs no context until the first get or set.
        private val instance = SPHelperTemp()

        @JvmStatic
        fun getInstance(): SPHelperTemp = instance
    }
}

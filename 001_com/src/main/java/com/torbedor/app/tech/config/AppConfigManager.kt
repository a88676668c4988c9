package com.torbedor.app.tech.config

import com.torbedor.utils.config.CommonConfig

/** Switches of the app's behaviour, kept in the common settings under their names. */
object AppConfigManager {
    @JvmStatic
    fun getConfigBoolean(key: String, def: Boolean): Boolean = CommonConfig.getBoolean(key, def)
}

package com.torbedor.modulep.proxy

import android.os.Bundle
import com.torbedor.base.ActivityBase

/** Base of the plugin part's activities: applies the style named by [getThemeName] before the window is made. */
open class ThemedActivity : ActivityBase() {
    /** The name of the style resource this activity uses, or null for the app's theme. */
    open fun getThemeName(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        getThemeName()?.let { name ->
            val id = resources.getIdentifier(name, "style", packageName)
            if (id != 0) setTheme(id)
        }
        super.onCreate(savedInstanceState)
    }
}

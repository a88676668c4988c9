package com.torbedor.utils

import android.content.Context

/** Holds the application context, set once at start by [init]. */
object ContextUtils {
    private var context: Context? = null

    @JvmStatic
    fun init(ctx: Context) {
        context = ctx.applicationContext ?: ctx
    }

    @JvmStatic
    fun getContext(): Context? = context
}

package com.cy.common.base.context

import android.app.Application

/** The application the ad SDK was started with. */
object APPContext {
    private var application: Application? = null

    fun init(app: Application) {
        application = app
    }

    fun getApplication(): Application? = application
}

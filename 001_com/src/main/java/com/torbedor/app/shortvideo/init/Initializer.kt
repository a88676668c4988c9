package com.torbedor.app.shortvideo.init

import android.app.Application

/** One start-up step: [init] runs [onInit] once. */
abstract class Initializer {
    private var done = false

    abstract fun onInit(app: Application)

    @Synchronized
    fun init(app: Application) {
        if (done) return
        done = true
        onInit(app)
    }
}

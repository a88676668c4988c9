package com.torbedor.app.shortvideo.init

import android.app.Application
import com.torbedor.utils.LOG

/** One start-up step; [init] runs it once for the application. */
abstract class Initializer {
    @Volatile
    private var doneFor: Application? = null

    abstract fun onInit(app: Application)

    fun init(app: Application) {
        synchronized(this) {
            if (doneFor === app) return
            doneFor = app
        }
        LOG.D("Initializer", javaClass.simpleName)
        onInit(app)
    }
}

package com.torbedor.app.shortvideo.init

import android.app.Application
import com.torbedor.utils.LOG

/** One start-up step; [init] runs it once per process. */
abstract class Initializer {
    @Volatile
    private var done = false

    abstract fun onInit(app: Application)

    fun init(app: Application) {
        synchronized(this) {
            if (done) return
            done = true
        }
        LOG.D("Initializer", javaClass.simpleName)
        onInit(app)
    }
}

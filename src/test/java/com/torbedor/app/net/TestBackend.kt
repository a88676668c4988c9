package com.torbedor.app.net

import android.os.Looper
import com.torbedor.app.net.api.Http
import com.torbedor.stub.backend.BackendServer
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/**
 * Starts the replacement backend (stubs/…/BackendServer) with the state of its data file (another one with
 * -Dbackend.data=FILE) and points the app's base-URL setting at it. Stop it when done.
 */
object TestBackend {

    @JvmStatic
    @JvmOverloads
    fun start(port: Int = 0): BackendServer {
        val server = BackendServer.start(port, Paths.get(System.getProperty("backend.data", BackendServer.DEFAULT_DATA)))
        System.setProperty(Http.BASE_URL_PROPERTY, server.baseUrl())
        return server
    }
}

/** Runs the main looper while the network threads work, until [cond] holds (at most 5 s). */
fun waitFor(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

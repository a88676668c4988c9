package com.torbedor.app.net

import com.torbedor.app.net.api.Http
import com.torbedor.stub.backend.BackendServer
import java.nio.file.Paths

/**
 * Starts the replacement backend (stubs/…/BackendServer) with the state of its data file and
 * points the app's base-URL setting at it. Stop it when done.
 */
object TestBackend {

    @JvmStatic
    fun start(): BackendServer {
        val server = BackendServer.start(0, Paths.get(BackendServer.DEFAULT_DATA))
        System.setProperty(Http.BASE_URL_PROPERTY, server.baseUrl())
        return server
    }
}

package com.torbedor.app.net

import com.torbedor.app.account.impl.VisitorAccount
import com.torbedor.app.net.api.Http
import com.torbedor.stub.backend.BackendServer
import java.nio.file.Paths

/**
 * Starts the replacement backend (stubs/…/BackendServer) with the state of its data file and
 * points the app's base-URL setting at it.
 */
object TestBackend {

    /** The app's visitor, whom the data file knows: 100 coins, no VIP, episode 6 of play 1001 bought. */
    const val VISITOR = VisitorAccount.VISITOR_NAME

    @JvmStatic
    fun start(): BackendServer {
        val server = BackendServer.start(0, Paths.get(BackendServer.DEFAULT_DATA))
        System.setProperty(Http.BASE_URL_PROPERTY, server.baseUrl())
        return server
    }
}

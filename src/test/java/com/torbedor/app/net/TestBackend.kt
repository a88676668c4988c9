package com.torbedor.app.net

import android.content.Context
import com.torbedor.app.account.api.IAccount
import com.torbedor.app.host.api.IHost
import com.torbedor.app.net.api.Http
import com.torbedor.router.api.Router
import com.torbedor.stub.backend.BackendServer
import java.nio.file.Paths

/**
 * Starts the replacement backend (stubs/…/BackendServer) with the state of its data file and
 * points the app's base-URL setting at it.
 */
object TestBackend {

    /** A visitor the data file knows: 100 coins, no VIP, episode 6 of play 1001 bought. */
    const val VISITOR = "visitor_10001"

    @JvmStatic
    fun start(): BackendServer {
        val server = BackendServer.start(0, Paths.get(BackendServer.DEFAULT_DATA))
        System.setProperty(Http.BASE_URL_PROPERTY, server.baseUrl())
        registerVisitorIfAbsent()
        return server
    }

    /**
     * Until the app registers its own account and host, a visitor [VISITOR] and a host adding no
     * parameters stand in for them.
     */
    private fun registerVisitorIfAbsent() {
        val router = Router.getInstance()
        if (router.getProvider(IAccount.PATH) == null) {
            router.registerProvider(IAccount.PATH, com.torbedor.eva.mine.TestAccount(VISITOR))
        }
        if (router.getProvider(IHost.PATH) == null) {
            router.registerProvider(IHost.PATH, object : IHost {
                override fun getAppName() = "test"
                override fun getAppNameSample() = "test"
                override fun getApplicationContext(): Context = throw UnsupportedOperationException()
                override fun getChannelId() = "test"
                override fun getDG() = 3
                override fun getInnerVersion() = 0
                override fun isDebug() = true
                override fun updateUrlParams(params: MutableMap<String, String>) = Unit
                override fun getVersionCode() = 0
                override fun getVersionName() = "test"
            })
        }
    }
}

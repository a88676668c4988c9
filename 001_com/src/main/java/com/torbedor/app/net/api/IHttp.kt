package com.torbedor.app.net.api

/** The app's HTTP layer (minimal here: the hosts it talks to). */
interface IHttp {
    /** The servers the app talks to. */
    enum class Host { API, H5 }

    /** The base URL (scheme, host, port) of [host]. */
    fun getHostPath(host: Host): String
}

/** The app's server setting: one base URL for every host. */
object HttpSettings : IHttp {
    @Volatile
    var baseUrl: String = "http://127.0.0.1:8080"

    override fun getHostPath(host: IHttp.Host): String = baseUrl
}

/** The app's HTTP layer. */
fun http(): IHttp = HttpSettings

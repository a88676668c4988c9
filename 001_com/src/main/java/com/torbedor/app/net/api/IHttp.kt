package com.torbedor.app.net.api

import java.lang.reflect.Type

/** The app's way to its server. */
interface IHttp {

    /** The servers the app addresses: the API server and the one serving its H5 pages. */
    enum class Host { API, H5 }

    /** The base address of [host], without a trailing slash. */
    fun getHostPath(host: Host = Host.API): String

    /**
     * Sends the request [builder] describes and returns the `body` of the answer's envelope parsed
     * into [type], or null when the answer carries no body.
     * Throws [HttpRequestException] when no answer came, [HttpException] with the server's code for
     * an error answer, and [HttpParseException] for an answer that cannot be read.
     */
    fun <T> request(type: Type, builder: IHttpBuilder.() -> Unit): T?
}

package com.torbedor.app.net.api

import okhttp3.Request

/**
 * A request that got no usable answer. [code] is the server's error code from the answer's
 * envelope, or the HTTP status when the answer was not a 2xx.
 */
open class HttpException(
    val code: Int,
    message: String?,
    val request: Request? = null,
    cause: Throwable? = null,
) : Exception(message, cause)

/** The request did not reach the server or no answer came back (code -1). */
class HttpRequestException(request: Request?, cause: Throwable) :
    HttpException(-1, cause.message ?: cause.javaClass.simpleName, request, cause)

/** An answer came back but its body is not the envelope or its data does not fit the bean. */
class HttpParseException(code: Int, message: String?, request: Request?, cause: Throwable? = null) :
    HttpException(code, message, request, cause)

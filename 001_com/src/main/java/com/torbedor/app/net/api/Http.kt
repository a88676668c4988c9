/*
 * Sends requests over one lazily built OkHttp client and unwraps the server's answer envelope.
 * request runs the caller's lambda on a private Builder, and buildRequest turns that into an
 * OkHttp Request with the host's common query parameters. The synchronous call's text is checked
 * for HTTP status, then for the envelope code, and then parsed into the requested type by Gson or
 * fastjson. httpGeneric wraps request with a TypeToken built from the reified type and treats a
 * null result as an error.
 */
package com.torbedor.app.net.api

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.torbedor.app.host.api.host
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * The base address of the app's server comes from one setting: the system property
 * [BASE_URL_PROPERTY] (for example `http://127.0.0.1:8080`). H5 pages live under `/h5` of it.
 *
 * Every answer is the envelope `{"code": 0, "msg": "…", "body": …}`; a code other than 0 is an
 * error the server reports.
 */
object Http : IHttp {

    const val BASE_URL_PROPERTY = "torbedor.backend.url"

    /**
     * Created on first use; it allows 10 s to connect and 15 s for reads.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
    private val gson = Gson()

    /** "" while the setting is empty: requests then fail with [HttpRequestException]. */
    override fun getHostPath(host: IHttp.Host): String {
        // Trailing slashes are cut, so a base ending in '/' joined with a path starting with '/'
        // does not give '//'.
        val base = System.getProperty(BASE_URL_PROPERTY)?.trimEnd('/').orEmpty()
        if (base.isEmpty()) return ""
        return when (host) {
            IHttp.Host.API -> base
            IHttp.Host.H5 -> "$base/h5"
        }
    }

    /**
     * execute() blocks the calling thread until the answer or a failure arrives.
     */
    override fun <T> request(type: Type, builder: IHttpBuilder.() -> Unit): T? {
        val spec = Builder().apply(builder)
        val request = buildRequest(spec)
        val body = try {
            // use closes the response; the body is read before the status check so that a failed
            // answer can lend its text as the message.
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw HttpException(response.code, response.message.ifEmpty { text }, request)
                }
                text
            }
        } catch (e: IOException) {
            // Only IOExceptions (connect, timeout, read) are wrapped here; the HttpException
            // thrown above is not an IOException and passes through.
            throw HttpRequestException(request, e)
        }
        val envelope = try {
            JsonParser.parseString(body).asJsonObject
        } catch (e: RuntimeException) {
            // 200 marks a 2xx answer whose text is not a JSON object, for example a JSON array or
            // plain text.
            throw HttpParseException(200, "not an answer envelope: ${e.message}", request, e)
        }
        // A missing or null code counts as success, so {"body": 1} is read like code 0.
        val code = envelope.get("code")?.takeIf { !it.isJsonNull }?.asInt ?: 0
        if (code != 0) {
            throw HttpException(code, envelope.get("msg")?.takeIf { !it.isJsonNull }?.asString, request)
        }
        val data = envelope.get("body")
        // A missing or null body yields null, which httpGeneric turns into an HttpParseException.
        if (data == null || data.isJsonNull) return null
        return try {
            parse(data, type)
        } catch (e: RuntimeException) {
            throw HttpParseException(code, "data does not fit $type: ${e.message}", request, e)
        }
    }

    private fun buildRequest(spec: Builder): Request {
        val target = spec.url ?: throw IllegalArgumentException("no url")
        // Absolute http(s) URLs pass through; others go under the API base, so "user/info" becomes
        // base + "/user/info".
        val full = if (target.startsWith("http://") || target.startsWith("https://")) target
        else getHostPath() + (if (target.startsWith("/")) target else "/$target")
        // With no base set, a bare path does not parse as an HttpUrl, so this throws with a null
        // request before any network call.
        val url: HttpUrl = full.toHttpUrlOrNull() ?: throw HttpRequestException(
            null, IOException("no server address for $full (system property $BASE_URL_PROPERTY)")
        )
        // setQueryParameter replaces any parameter of the same name that the URL already had.
        val common = HashMap<String, String>()
        host().updateUrlParams(common)
        val query = url.newBuilder()
        common.forEach { (k, v) -> query.setQueryParameter(k, v) }
        // Null values are dropped; the others are sent through toString, so 5 goes as "5".
        val params = spec.params.orEmpty().filterValues { it != null }
        return when (spec.method) {
            Method.GET -> {
                // Caller params are set after the common ones, so a caller key replaces a common
                // key of the same name.
                params.forEach { (k, v) -> query.setQueryParameter(k, v.toString()) }
                Request.Builder().url(query.build()).get().build()
            }
            Method.POST -> {
                // POST keeps the common parameters in the query string and sends the caller's
                // params as a url-encoded form.
                val form = FormBody.Builder()
                params.forEach { (k, v) -> form.add(k, v.toString()) }
                Request.Builder().url(query.build()).post(form.build()).build()
            }
        }
    }

    /** Beans whose fields carry fastjson's @JSONField are read with fastjson, the others with Gson. */
    private fun <T> parse(data: JsonElement, type: Type): T {
        return if (usesFastjson(type)) JSON.parseObject(data.toString(), type)
        else gson.fromJson(data, type)
    }

    private fun usesFastjson(type: Type): Boolean {
        val raw = TypeToken.get(type).rawType
        if (type is ParameterizedType && type.actualTypeArguments.any { usesFastjson(it) }) return true
        var c: Class<*>? = raw
        while (c != null && c != Any::class.java) {
            if (c.declaredFields.any { it.isAnnotationPresent(JSONField::class.java) } ||
                c.declaredMethods.any { it.isAnnotationPresent(JSONField::class.java) }) return true
            c = c.superclass
        }
        return false
    }

    /**
     * Holds what the caller's lambda sets; without changes it is a GET with no params.
     */
    private class Builder : IHttpBuilder {
        private var url: String? = null
        private var method: Method = Method.GET
        private var params: Map<String, *>? = null

        override fun getUrl(): String? = url
        override fun setUrl(url: String?) { this.url = url }
        override fun getMethod(): Method = method
        override fun setMethod(method: Method) { this.method = method }
        override fun getParams(): Map<String, *>? = params
        override fun setParams(params: Map<String, *>?) { this.params = params }
    }
}

/** The app's network layer. */
fun http(): IHttp = Http

/**
 * Requests this URL (a full address, or a path on the API server) and returns the answer's data as
 * a [T]. A missing body is a [HttpParseException].
 */
inline fun <reified T> String.httpGeneric(noinline block: IHttpBuilder.() -> Unit = {}): T {
    // Captured here because inside the lambda this means the builder.
    val path = this
    // The anonymous TypeToken subclass records T's full generic type, such as List<Item>, for the
    // parser.
    return http().request<T>(object : TypeToken<T>() {}.type) {
        url = path
        // Runs after url is set, so the caller's block may still replace it.
        block()
    } ?: throw HttpParseException(0, "the answer has no body", null)
}

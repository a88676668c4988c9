package com.torbedor.shortplay.feed.impl.viewmodel.repository

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.HttpException
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.http
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.base.bean.ExternalVideoModel
import com.torbedor.utils.LOG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Every video the server sends is an episode of a play: it is read as an [ExternalVideoModel]. */
internal val feedGson: Gson = GsonBuilder()
    .registerTypeAdapter(VideoModel::class.java, JsonDeserializer<VideoModel> { json, _, context ->
        context.deserialize<ExternalVideoModel>(json, ExternalVideoModel::class.java)
    })
    .create()

/** The request parameters with the user the server knows this app by. */
internal fun userParams(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> =
    mutableMapOf<String, Any?>("usr" to account().name).apply { putAll(pairs) }

/** Sends one request on the IO dispatcher; the answer's body comes back as [T], or null when empty. */
internal suspend inline fun <reified T> request(
    path: String,
    method: Method,
    params: Map<String, Any?>,
): T? = withContext(Dispatchers.IO) {
    http().request<T>(object : TypeToken<T>() {}.type) {
        url = path
        setMethod(method)
        setParams(params)
    }
}

/** As [request], null when no usable answer came (the refusal is logged). */
internal suspend inline fun <reified T> requestOrNull(
    path: String,
    method: Method,
    params: Map<String, Any?>,
): T? = try {
    request<T>(path, method, params)
} catch (e: HttpException) {
    LOG.E("Requests", "$path: ${e.code} ${e.message}")
    null
}

/** As [request], for a body holding videos: those are read as [ExternalVideoModel]s. */
internal suspend inline fun <reified T> requestVideos(
    path: String,
    method: Method,
    params: Map<String, Any?>,
): T? = request<JsonElement>(path, method, params)
    ?.let { feedGson.fromJson<T>(it, object : TypeToken<T>() {}.type) }

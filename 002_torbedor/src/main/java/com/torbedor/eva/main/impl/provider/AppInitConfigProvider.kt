package com.torbedor.eva.main.impl.provider

import com.alibaba.fastjson.JSON
import com.torbedor.eva.main.api.bean.AppInitConfig
import com.torbedor.mmkvstore.KVStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

/** The app's start configuration: the copy saved last time, replaced when a new one arrives. */
object AppInitConfigProvider : KVStorage() {
    private const val STORE = "app_init_config"
    private const val KEY_CONFIG = "config"

    val localAppInitConfig: AppInitConfig?
        get() = appInitConfigFlow_.value

    val appInitConfigFlow_: StateFlow<AppInitConfig?> by lazy { _flow }

    private val _flow: MutableStateFlow<AppInitConfig?> by lazy { MutableStateFlow(readSaved()) }

    private fun readSaved(): AppInitConfig? = runCatching {
        obtainSP(STORE).getString(KEY_CONFIG, null)?.let { JSON.parseObject(it, AppInitConfig::class.java) }
    }.getOrNull()

    /** Makes the saved configuration current again. */
    suspend fun requestAppInitConfig() {
        readSaved()?.let { _flow.value = it }
    }
}

/** True-or-false sources combined by [transform]; an empty list gives transform of no values. */
fun List<Flow<Boolean>>.combineAll(transform: (Array<Boolean>) -> Boolean): Flow<Boolean> =
    if (isEmpty()) flowOf(transform(emptyArray())) else combine(this) { transform(it) }

package com.torbedor.router.api

import kotlin.reflect.KClass

/** The provider registered at [path] when it is a [T], else null. */
fun <T : Any> KClass<T>.insOrNull(path: String): T? = insOrNull(this, path)

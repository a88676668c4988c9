package com.torbedor.router.api

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torbedor.router.annotation.Provider
import com.torbedor.router.annotation.Route
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * The app's router: pages (fragments) and providers registered by path.
 * Pages are created anew on each [getFragment]; a provider class is created once.
 */
class Router private constructor() {
    private val fragments = ConcurrentHashMap<String, Class<out Fragment>>()
    private val providers = ConcurrentHashMap<String, Any>()

    /** Forgets every registration: the application fills the router anew when it is created. */
    fun clear() {
        fragments.clear()
        providers.clear()
    }

    /** Registers a fragment class at [path]. */
    fun registerFragment(path: String, clazz: Class<out Fragment>) {
        fragments[path] = clazz
    }

    /** Registers a provider: an instance, a Kotlin object or a class created on first use. */
    fun registerProvider(path: String, provider: Any) {
        providers[path] = provider
    }

    /** Registers [clazz] at the path of its @Route or @Provider annotation. */
    fun register(clazz: Class<*>) {
        val path = clazz.getAnnotation(Route::class.java)?.path
            ?: clazz.getAnnotation(Provider::class.java)?.path
            ?: throw IllegalArgumentException("${clazz.name} has no route path")
        @Suppress("UNCHECKED_CAST")
        if (Fragment::class.java.isAssignableFrom(clazz)) registerFragment(path, clazz as Class<out Fragment>)
        else registerProvider(path, clazz)
    }

    fun getFragment(path: String): Fragment? {
        val clazz = fragments[path] ?: return null
        return clazz.getDeclaredConstructor().newInstance()
    }

    fun getProvider(path: String): Any? {
        val provider = providers[path] ?: return null
        if (provider !is Class<*>) return provider
        synchronized(this) {
            val current = providers[path]
            if (current !is Class<*>) return current
            val instance = objectInstance(current) ?: current.getDeclaredConstructor().newInstance()
            providers[path] = instance!!
            return instance
        }
    }

    /** Opens the page at [path] in the main provider's fragment container. */
    fun startFragment(context: Context?, path: String?, bundle: Bundle?) {
        val ctx = context ?: return
        if (path.isNullOrEmpty()) return
        val starter = getProvider(FRAGMENT_STARTER) as? FragmentStarter ?: return
        starter.startFragment(ctx, path, bundle)
    }

    /** What [startFragment] hands the path to: the app registers it at [FRAGMENT_STARTER]. */
    fun interface FragmentStarter {
        fun startFragment(context: Context, path: String, bundle: Bundle?)
    }

    /** The instance of a Kotlin object class (its static INSTANCE field), else null. */
    private fun objectInstance(clazz: Class<*>): Any? = runCatching {
        val field = clazz.getDeclaredField("INSTANCE")
        if (java.lang.reflect.Modifier.isStatic(field.modifiers) && field.type == clazz) field.get(null) else null
    }.getOrNull()

    companion object {
        const val FRAGMENT_STARTER = "/router/fragment_starter"
        private val instance = Router()

        @JvmStatic
        fun getInstance(): Router = instance
    }
}

/** The provider registered at [path] when it is a [T], else null. */
fun <T : Any> insOrNull(clazz: KClass<T>, path: String): T? =
    Router.getInstance().getProvider(path)?.let { if (clazz.isInstance(it)) clazz.java.cast(it) else null }

/** The provider registered at [path] when it is a [T], else null. */
inline fun <reified T> insOrNull(path: String): T? = Router.getInstance().getProvider(path) as? T

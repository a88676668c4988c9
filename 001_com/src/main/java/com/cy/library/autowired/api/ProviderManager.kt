/*
 * Maps abstract provider type names to implementation class names and creates those
 * implementations by reflection on demand, acting as a process-wide service locator. The init
 * block fills the name registry. getAllInstances instantiates each registered class for a type on
 * the first request, caches the results, and hands back the same objects afterwards. getInstance
 * takes the first of them, which follows registration order because Kotlin's mutable sets keep
 * insertion order. Access to the cache is serialized on instanceOfMap.
 */
package com.cy.library.autowired.api

import android.util.Log
import java.lang.reflect.Modifier
import kotlin.LazyThreadSafetyMode

class ProviderManager {
    private val TAG = "CY_LOG-${javaClass.simpleName}"

    companion object {
        /**
         * Created once, on first access, under a lock.
         */
        val INSTANCE: ProviderManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ProviderManager()
        }

        inline fun <reified T : Any> getAllInstances(): List<T> {
            return INSTANCE.getAllInstances(T::class.java)
        }

        inline fun <reified T : Any> getInstance(): T? {
            return INSTANCE.getInstance(T::class.java)
        }
    }

    /**
     * 提供者类：保存提供者（抽象接口）的实例
     */
    private val instanceOfMap: MutableMap<String, MutableSet<Any>> = mutableMapOf()

    /**
     * 提供者类：提供者（抽象接口）->实现类的映射
     */
    private val instanceOfClassNameMap: MutableMap<String, MutableSet<String>> = mutableMapOf()

    /**
     * Names are fully qualified; a provider registered several times, like ISDKProvider with five
     * classes, collects all of them in one set.
     */
    init {
        /**
         * 将所有模块的初始化类加载到此处
         */
        addImplementation("com.cy.common.base.app.IAPPProvider", "com.cy.app.provider.XianYingProvider")
        addImplementation("com.cy.common.base.strategy.core.ICoreStrategy", "com.cy.business.core_strategy.CoreStrategyImpl")
        addImplementation("com.cy.common.base.sdk.ISDKInitProvider", "com.cy.business.ad_core.init.SDKInitManager")
        addImplementation("com.cy.common.base.init.IBusinessInit", "com.cy.business.ad_core.init.BusinessInitImpl")
        addImplementation("com.cy.common.base.cache.IAdCacheManager", "com.cy.business.ad_core.cache.AdCacheManagerImpl")
        addImplementation("com.cy.common.base.mixed.IMixedAdCacheManager", "com.cy.business.ad_core.mixed.cache.MixedAdCacheManagerImpl")
        addImplementation("com.cy.common.base.mixed.IMixedFreqLimitManager", "com.cy.business.ad_core.mixed.manager.MixedFreqLimitManager")
        addImplementation("com.cy.common.base.manager.IAdManager", "com.cy.business.ad_core.manager.AdManagerImpl")
        addImplementation("com.cy.common.base.strategy.manager.IStrategyManager", "com.cy.business.ad_core.strategy.manager.StrategyManagerImpl")
        addImplementation("com.cy.common.base.strategy.loader.IStrategyLoader", "com.cy.business.ad_core.strategy.loader.StrategyLoaderImpl")
        addImplementation("com.cy.common.base.strategy.persistence.IStrategyPersistence", "com.cy.business.ad_core.strategy.persistence.StrategyPersistenceImpl")
        addImplementation("com.cy.common.base.reporter.ICYReporter", "com.cy.common.mixed.MixedAdReporter")
        // Second ICYReporter entry: getAllInstances returns both reporters in registration order,
        // so getInstance yields MixedAdReporter if it loads and passes the type check.
        addImplementation("com.cy.common.base.reporter.ICYReporter", "com.cy.common.event.CYReporterImpl")
        addImplementation("com.cy.library.tech.ITechEventReporter", "com.cy.common.event.tech.TechEventReporterImpl")
        addImplementation("com.cy.common.base.sdk.ISDKProvider", "com.cy.sdk.baidu.provider.BaiduProvider")
        addImplementation("com.cy.common.base.sdk.ISDKProvider", "com.cy.sdk.adx.provider.ADXProvider")
        addImplementation("com.cy.common.base.sdk.ISDKProvider", "com.cy.sdk.gdt.provider.GDTProvider")
        addImplementation("com.cy.common.base.sdk.ISDKProvider", "com.cy.sdk.csj.provider.CSJProvider")
        addImplementation("com.cy.common.base.sdk.ISDKProvider", "com.cy.sdk.ks.provider.KSProvider")
    }

    /**
     * Creates the set for a new provider, then adds to it; a repeated class name for the same
     * provider is kept once.
     */
    private fun addImplementation(provider: String, className: String) {
        val implSet = instanceOfClassNameMap[provider]
        if (implSet == null) {
            val newImplSet: MutableSet<String> = mutableSetOf()
            instanceOfClassNameMap[provider] = newImplSet
        }

        instanceOfClassNameMap[provider]?.add(className)
    }

    fun <T : Any> getAllInstances(clazz: Class<T>): List<T> {
        // Interfaces carry the abstract modifier, so interface types pass; a concrete class is
        // rejected with an empty list and nothing is created.
        if (!Modifier.isAbstract(clazz.modifiers)) {
            Log.e(TAG, "getAllInstances Parameter must be a abstract class: ${clazz}")
            return emptyList()
        }
        synchronized(instanceOfMap) {
            // 首次获取时按映射的类名反射创建实例并缓存
            if (instanceOfMap[clazz.name] == null) {
                // If the type was never registered this is null, nothing is cached, and each later
                // call repeats the check and returns empty.
                val list = instanceOfClassNameMap[clazz.name]
                list?.map { className ->
                    val newInstance = try {
                        // Needs a public no-argument constructor; a class that is missing or
                        // throws is logged and left out.
                        Class.forName(className).newInstance()
                    } catch (throwable: Throwable) {
                        Log.e(TAG, "getAllInstances Throwable:${throwable}")
                        null
                    }

                    newInstance
                }?.filterNotNull()?.let {
                    // Cached even when empty, so a type whose implementations all failed stays
                    // empty from then on.
                    instanceOfMap[clazz.name] = it.toMutableSet()
                }
            }
            // Objects not assignable to clazz are dropped here rather than failing a cast.
            return instanceOfMap[clazz.name]?.mapNotNull {
                @Suppress("UNCHECKED_CAST")
                if (clazz.isInstance(it)) it as T else null
            }
                    ?: emptyList()
        }
    }

    fun <T : Any> getInstance(clazz: Class<T>): T? {
        if (!Modifier.isAbstract(clazz.modifiers)) {
            Log.e(TAG, "getInstance Parameter must be a abstract class: ${clazz}")
            return null
        }
        // Returns the first cached object, or null with a log when the type has none.
        val instances = getAllInstances(clazz)
        val instance = instances.firstOrNull()?.let {
            if (clazz.isInstance(it)) it else {
                Log.e(TAG, "getInstance The implementation was not this clazz: ${clazz}")
                null
            }
        } ?: run {
            Log.e(TAG, "getInstance The implementation was not found: ${clazz}")
            null
        }

        return instance
    }
}

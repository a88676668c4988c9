/*
 * Picks the first push agent whose isSupport accepts the device, keeps it in agent and initialises
 * it; with none supported, agent stays null.
 */
package com.torbedor.shortplay.push.impl

import android.content.Context
import com.torbedor.shortplay.push.impl.honor.HonorPushAgent
import com.torbedor.utils.LOG

/** Starts the first push channel that the device supports. */
object Push {
    private val agents: List<PushAgent> by lazy { listOf(HonorPushAgent) }

    var agent: PushAgent? = null
        private set
    private var initializedFor: Context? = null

    /** Once per application. */
    fun init(context: Context) {
        // Compared by identity with the application context, so any later call from the same
        // application returns at once.
        if (initializedFor === context.applicationContext) return
        initializedFor = context.applicationContext
        agent = agents.firstOrNull { it.isSupport(context) }
        LOG.D("Push", "channel: ${agent?.pushChannel ?: "none"}")
        agent?.init(context)
    }
}

/*
 * Listens for the system connectivity broadcast and sorts each change into Wi-Fi, mobile, other or
 * disconnected before passing it to the listener. A flag guards register and unregister, so
 * repeated calls do nothing.
 */
package com.torbedor.app.base.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Tells [listener] the network state each time connectivity changes. */
@Suppress("DEPRECATION")
class NetworkChangeReceiver(private val listener: NetworkChangeListener, context: Context?) : BroadcastReceiver() {
    /**
     * The application context is kept so that register and unregister use the same context; with a
     * null context, registering does nothing.
     */
    private val appContext = context?.applicationContext
    private var registered = false

    enum class NetworkStatus { CONNECTED_WIFI, CONNECTED_4G, CONNECTED_OTHER, DISCONNECTED }

    interface NetworkChangeListener {
        fun onNetworkChange(networkStatus: NetworkStatus?)
    }

    fun registerNetworkChangeBroadcast() {
        val ctx = appContext ?: return
        // Keeps a second call from registering again; unregister checks the same flag, so it runs
        // only after a register.
        if (registered) return
        ctx.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        registered = true
    }

    fun unRegisterNetworkChangeBroadcast() {
        if (!registered) return
        appContext?.unregisterReceiver(this)
        registered = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener.onNetworkChange(status(context))
    }

    private fun status(context: Context): NetworkStatus {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetworkStatus.DISCONNECTED
        val info = cm.activeNetworkInfo
        // No active network, or one that is not connected, counts as disconnected before any
        // transport is checked.
        if (info == null || !info.isConnected) return NetworkStatus.DISCONNECTED
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        return when {
            // Either the legacy type or the capabilities may decide. Wi-Fi is tested first, so a
            // network that reports both Wi-Fi and cellular counts as Wi-Fi.
            info.type == ConnectivityManager.TYPE_WIFI || caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> NetworkStatus.CONNECTED_WIFI
            // Any cellular network maps to CONNECTED_4G, whatever its generation.
            info.type == ConnectivityManager.TYPE_MOBILE || caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> NetworkStatus.CONNECTED_4G
            else -> NetworkStatus.CONNECTED_OTHER
        }
    }
}

/*
 * Tracks whether the device has a network connection. The builder seeds the flag from the active
 * network at build time. It then registers the service as the default network callback, so
 * onAvailable and onLost flip the flag on the given handler's thread.
 */
package com.cleversolutions.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.util.Log

/**
 * Tells whether the device has a network connection, kept up to date by the system's network
 * callbacks on the given handler.
 */
internal class AdService private constructor(
    @Volatile private var connected: Boolean
) : ConnectivityManager.NetworkCallback() {

    fun isReady() = connected

    override fun onAvailable(network: Network) {
        connected = true
    }

    override fun onLost(network: Network) {
        connected = false
    }

    class Builder {
        fun build(context: Context, handler: Handler): AdService {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            @Suppress("DEPRECATION")
            val service = AdService(manager?.activeNetworkInfo?.isConnected == true)
            // A failed registration is only logged, and the flag then keeps its initial value.
            try {
                manager?.registerDefaultNetworkCallback(service, handler)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Register network callback:" + e.javaClass.name, e)
            }
            return service
        }
    }
}

/*
 * Exposes internet reachability as a Flow of Booleans built with callbackFlow. For each collector
 * it registers a callback for networks with the internet capability, then emits the current state.
 * It keeps emitting updates until collection stops, at which point the callback is unregistered.
 * Failures during registration, unregistration or the state check are reported rather than thrown.
 */
package com.weldalia.trueidsdk.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import androidx.core.content.ContextCompat

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal class ConnectivityNetworkMonitor(
    private val contextDataProvider: ResourceProvider
) : UpdateFlowSource {

    override fun observeUpdates(): Flow<Boolean> = networkFlow

    private val networkFlow = callbackFlow {
        val connectivityManager = ContextCompat.getSystemService(
            contextDataProvider.getContext().applicationContext,
            ConnectivityManager::class.java
        )

        // Without the system service, a collector gets a single false and the flow completes.
        if (connectivityManager == null) {
            trySend(false)
            channel.close()
            return@callbackFlow
        }

        val callback = object : ConnectivityManager.NetworkCallback() {

            // Tracks every network that is currently up, so losing one still reports true while
            // another remains. For example, with Wi-Fi and mobile up, losing Wi-Fi gives true.
            private val connectedNetworks = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                connectedNetworks.add(network)
                trySend(true)
            }

            override fun onLost(network: Network) {
                connectedNetworks.remove(network)
                trySend(connectedNetworks.isNotEmpty())
            }
        }

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // A failed registration is only reported. The flow still emits the current state and stays
        // open, but it receives no updates.
        runCatching {
            connectivityManager.registerNetworkCallback(request, callback)
        }.onFailure {
            AuthErrorReporter.recordExceptionWithAttribute(
                Exception(it), "ConnectivityManagerNetworkMonitor", "registerNetworkCallback"
            )
        }

        // Sent after registering so that a collector starts with a value even if no callback
        // fires.
        trySend(isCurrentlyConnected(connectivityManager))

        awaitClose {
            runCatching {
                connectivityManager.unregisterNetworkCallback(callback)
            }.onFailure {
                AuthErrorReporter.recordExceptionWithAttribute(
                    Exception(it), "ConnectivityManagerNetworkMonitor", "unregisterNetworkCallback"
                )
            }
        }
    }

    /**
     * API 23 and later check the active network's capabilities, while older versions use the
     * deprecated NetworkInfo. A null at any step, or an exception, yields false.
     */
    private fun isCurrentlyConnected(connectivityManager: ConnectivityManager): Boolean {
        var isConnected = false
        runCatching {
            val connected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.activeNetwork?.let {
                    connectivityManager.getNetworkCapabilities(it)
                        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
            } else {
                @Suppress("DEPRECATION")
                (connectivityManager.activeNetworkInfo?.isConnected)
            }

            isConnected = connected ?: false
        }.onFailure {
            AuthErrorReporter.recordExceptionWithAttribute(
                Exception(it), "ConnectivityManagerNetworkMonitor", "isCurrentlyConnected"
            )
        }
        return isConnected
    }
}

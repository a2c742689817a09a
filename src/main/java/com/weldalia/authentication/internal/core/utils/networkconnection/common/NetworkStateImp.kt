/*
 * Holds the current state of one network and reports each change to the callback given at
 * construction. Setting the link properties, the capabilities or the availability stores the new
 * value and then sends an event carrying this object and the previous value. The availability
 * event also carries the shared connected flag as it stood before the change.
 */
package com.weldalia.authentication.internal.core.utils.networkconnection.common

import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import com.weldalia.authentication.internal.core.utils.networkconnection.ConnectivityStateHolder
import com.weldalia.authentication.internal.core.utils.networkconnection.NetworkState

class NetworkStateImp(
    callback: (NetworkState, NetworkEvent) -> Unit
) : NetworkState {

    /**
     * The lambda captures this, so every event is delivered with this instance as the changed
     * state.
     */
    private var notify: (NetworkEvent) -> Unit = { callback.invoke(this, it) }

    /**
     * Assigning network sends no event, unlike the other three properties.
     */
    override var network: Network? = null

    override var linkProperties: LinkProperties? = null
        set(value) {
            // An event is sent on every assignment, even when the new value equals the old one.
            val old = field
            field = value
            notify(NetworkEvent.LinkPropertyChangeEvent(this, old))
        }

    override var networkCapabilities: NetworkCapabilities? = null
        set(value) {
            val old = field
            field = value
            notify(NetworkEvent.NetworkCapabilityEvent(this, old))
        }

    override var isAvailable: Boolean = false
        set(value) {
            val old = field
            // This is read before the new value is stored, so the event keeps the connectivity
            // seen before this change.
            val oldIsConnected = ConnectivityStateHolder.isConnected
            field = value
            notify(NetworkEvent.AvailabilityEvent(this, old, oldIsConnected))
        }
}
